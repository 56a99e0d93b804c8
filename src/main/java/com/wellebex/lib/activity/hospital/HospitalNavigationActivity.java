/*
 * Shows a compact hospital card (name, logo, address, route, phone) from the JSON text under
 * "data" and offers three navigation rows. The map row hands the hospital name to showbaiduMap,
 * which launches the Baidu Map app's geocoder when isAvilible finds it installed and otherwise
 * opens downBaiduMap's download dialog. The floor row requests the department list and opens
 * HospitalFloorsActivity with the response plus the floor plan. The nearby row opens
 * HospitalAroundActivity with the location. One try block covers all parsing, so an exception
 * leaves the later rows without listeners.
 */
package com.wellebex.lib.activity.hospital;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medutilities.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalNavigationActivity extends BaseActivity {
	private ImageView imgHead;
	private TextView txtName, txtAddress,txtBus,txtTel;
	private RelativeLayout mapRel,floorRel,aroundRel;
	private JSONObject jsonImage ;
	/**
	 * Hospital name kept in a field so the map row's listener reads it at tap time.
	 */
	String strName ;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_hospital_navigation);
		imgHead = (ImageView) findViewById(R.id.hospital_intro_head_image);
		txtName = (TextView) findViewById(R.id.hospital_intro_name_text);
		txtAddress = (TextView) findViewById(R.id.hospital_intro_address_text);
		txtBus = (TextView) findViewById(R.id.hospital_intro_bus_text);
		txtTel = (TextView) findViewById(R.id.hospital_intro_tel_text);
		mapRel = (RelativeLayout) findViewById(R.id.map_navigation_rel);
		floorRel = (RelativeLayout) findViewById(R.id.floor_navigation_rel);
		aroundRel = (RelativeLayout) findViewById(R.id.around_navigation_rel);
		
		try {
			String strData = JsonUtils.getStr(data, "data");
			// The "data" value is itself JSON text and is parsed again; a missing or malformed
			// value throws and skips all setup below.
			JSONObject json = new JSONObject(strData);

			strName = JsonUtils.getStr(json, "name");
			txtName.setText(strName);

			JSONObject logo = JsonUtils.getJson(json, "logo");
			if (logo != null) {
				String logoUrl = JsonUtils.getStr(logo, "url");
				ImageLoader.getInstance().displayImage(logoUrl, imgHead, 
						new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(false).cacheOnDisk(false)
						.build());
			}
			
			String strAddress = JsonUtils.getStr(json, "address");
            if (strAddress != null && strAddress.length() > 0) {
                txtAddress.setText("地址:" + strAddress);
            }
            
            String strBus = JsonUtils.getStr(json, "traffic");
            if (strBus != null && strBus.length() > 0) {
                // Transit and phone lines are hidden when empty, while an empty address just
                // leaves the layout's text.
                txtBus.setText("线路:" + strBus);
                txtBus.setVisibility(View.VISIBLE);
            } else {
                txtBus.setVisibility(View.GONE);
            }

            String strTel = JsonUtils.getStr(json, "phone");
            if (strTel != null && strTel.length() > 0) {
                txtTel.setText("电话:" + strTel);
                txtTel.setVisibility(View.VISIBLE);
            } else {
                txtTel.setVisibility(View.GONE);
            }
            jsonImage = JsonUtils.getJson(json, "image");
            final JSONObject jsonLocation = JsonUtils.getJson(json, "location");
            // With no location the map row gets no listener; this check and the one before the
            // nearby row each show the notice, so it appears twice.
            if (jsonLocation == null) {
                MessageUtils.showMessage(mThis, "医院没有位置信息！");
            } else {
            	mapRel.setOnClickListener(new OnClickEffectiveListener() {
					
					@Override
					public void onClickEffective(View view) {
						showbaiduMap(strName);
					}
				});
            }

			final JSONObject jsonFloor = JsonUtils.getJson(json, "planegraph");
			floorRel.setOnClickListener(new OnClickEffectiveListener() {

				@Override
				public void onClickEffective(View view) {
					try {
						JSONObject jsonReq = new JSONObject();
						// The same fixed request codes as the intro screen's floor button; the
						// response is handed to HospitalFloorsActivity.
						jsonReq.put( "request_type", 770);
						jsonReq.put( "operation_type", 3);
						
						CloudUtils.sendRequests(mThis, true, jsonReq,  new JsonResultHandler(){

							@Override
							protected void onSuccess(int code, JSONObject data) {
								// 把楼层平面图一并放入返回数据传给科室导航页
								try {
									// A null jsonFloor removes the key instead of storing null,
									// since org.json's put drops null values.
									data.put("planegraph", jsonFloor);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								mThis.openActivity(
										mThis.makeStyle(
											HospitalFloorsActivity.class,
		                					3,
			                				"医院科室导航", 
		                					"back", 
			                				"返回", 
		                					null, 
			                				"楼层平面图"),
		                				data.toString());
							}

							@Override
							protected void onFailure(int i, JSONObject json) {
								// Error text comes from the response's "msg", and nothing is
								// opened.
								MessageUtils.showMessage(mThis,JsonUtils.getStr(json, "msg"));
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			});
            if (jsonLocation == null) {
                MessageUtils.showMessage(mThis, "医院没有位置信息！");
            } else {
            	aroundRel.setOnClickListener(new OnClickEffectiveListener() {
					
					@Override
					public void onClickEffective(View view) {
						openActivity(makeStyle(HospitalAroundActivity.class, mModuleType, "周边商户", "back", "返回", null, null), jsonLocation.toString());
					}
				});
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Opens the Baidu Map app at a geocoder lookup of the name, or offers the download dialog when
	 * the app is missing.
	 */
	public void showbaiduMap(String hosName){
		if(isAvilible(mThis, "com.baidu.BaiduMap")){
			try {
				// Uri.encode escapes the name so spaces and non-ASCII characters survive inside
				// the intent URI; a parse failure is printed and nothing opens.
				Intent intent = Intent.getIntent("intent://map/geocoder?address="+Uri.encode(hosName)+"&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"); 
				startActivity(intent); //启动调用
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}else{
			downBaiduMap();
		}
	}
	/**
	 * Collects every installed package name and checks for an exact match; a null package list
	 * yields false, which leads to the download dialog.
	 */
	private boolean isAvilible(Context context, String packageName){   
		//获取packagemanager   
		final PackageManager packageManager = context.getPackageManager(); //获取已安装应用的信息   
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		//用于存储所有已安装程序的包名   
		List<String> pName = new ArrayList<String>();  
			//从pinfo中将包名字逐一取出，压入pName list中     
		if(pinfo != null){ 
			for(int i = 0; i < pinfo.size(); i++){  
				String pn = pinfo.get(i).packageName;   
				pName.add(pn);       
				}   
			}   
		//判断pName中是否有目标程序的包名，有TRUE，没有FALSE      
		return pName.contains(packageName); 
		}
	/**
	 * Builds an untitled dialog as wide as the display; its window attributes are set before show
	 * so the width applies when it appears.
	 */
	private void downBaiduMap(){ 
    	LayoutInflater inflater = (LayoutInflater) mThis.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    	final View dialogView = inflater.inflate(R.layout.dialog_normal_layout_downbaidumap, null); 
    	TextView view = (TextView) dialogView.findViewById(R.id.title);
    	final Dialog customDialog = new Dialog(mThis, R.style.MyDialogStyle); 
    	customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
    	customDialog.setContentView(dialogView); 
    	// The button with id positiveButton only dismisses; the one with id negativeButton
    	// dismisses and opens the app's store page.
    	Button cancelBtn = (Button) dialogView.findViewById(R.id.positiveButton);
    	Button surelBtn = (Button) dialogView.findViewById(R.id.negativeButton);
    	
    	WindowManager.LayoutParams params = customDialog.getWindow().getAttributes(); 
        params.width = mThis.getWindowManager().getDefaultDisplay().getWidth(); 
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; 
        customDialog.getWindow().setAttributes(params); 
        customDialog.show();
        
        cancelBtn.setOnClickListener(new View.OnClickListener() { 

            @Override 
            public void onClick(View v) { 
            	customDialog.dismiss();  
            }
        });
        surelBtn.setOnClickListener(new View.OnClickListener() { 

            @Override 
            public void onClick(View v){ 
            	customDialog.dismiss();
            	Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            	Intent it = new Intent(Intent.ACTION_VIEW, uri); 
            	startActivity(it);
            }
        });
    }
}
