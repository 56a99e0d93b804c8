/*
 * A registration screen: fillData parses the incoming JSON into a grid of departments, then asks
 * the server for the hospital profile and fills the header (name, nature, description, logo) when
 * the reply arrives. Tapping a department opens SmallDepartmentShow with its summary, id and name.
 * Tapping the intro view opens HospitalIntroActivity with the last hospital reply. request() opens
 * a doctor screen chosen from mModuleType and the doctor_mode setting, or first fetches the
 * department from the server.
 */
package com.wellebex.lib.activity.gh;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.hospital.HospitalIntroActivity;
import com.wellebex.lib.adapter.GridAdapter;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentListActivity2 extends BaseActivity2 {
	GridView mGridView;
	private LinearLayout fullScrollView;
	String deptId;
	JSONObject jsonflag;
	String flag;
	String mmtitle;
	@Override
	protected void fillData(JSONObject json) {
		jsonflag=json;
	    // The department list and the hid value come from the same payload, so one JSON drives
	    // both the grid and hospId.
	    List<DepartmentData> data = DepartmentData.parseDepartmentListData(json);
	    
	    Log.d("mModuleType", ""+mModuleType);
	    hospId = JsonUtils.getStr(json, "hid");
	    // Each cell is treated as a TextView that shows the department name, or null text when the
	    // item is missing.
	    mGridView.setAdapter(new GridAdapter(mGridView, data) {
            
            @Override
            protected void getTypedViewValue(ViewGroup parent, View typedView, int position, int type) {
            	TextView v = (TextView) typedView;
				DepartmentData item = (DepartmentData) getItem(position);
	        	v.setText(item != null ? item.getsectName() : null);
	        	// Enabled cells at even positions get the blue selector and all others the
	        	// right-hand one, so position 0 is blue, 1 right, 2 blue; a disabled cell always
	        	// gets the right-hand selector.
	        	v.setBackgroundResource( 
	        			isEnabled(position) && position % 2 == 0 ? 
						R.drawable.selector_module_bg_blue : R.drawable.selector_module_bg_right );
        	}
        } );
	    // The hospital request starts only after the grid adapter is set, once for each fillData
	    // call.
	    requestHospital();
	}
	
	private String hospId;
	/**
	 * hospitalJsonData stays null until the first successful reply, and until then onClick passes
	 * null instead of JSON text.
	 */
	private JSONObject hospitalJsonData;
	private ImageView imgHead;
	
	private TextView txtName;
	
	private TextView txtlevel;
	private TextView txtIntro;
	private void requestHospital() {
        try {
            JSONObject jsonReq = new JSONObject();
            // The request carries only its type; the callbacks write to views, so initView must
            // already have looked them up.
            jsonReq.put("request_type", 769);
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler(){

                @Override
                protected void onFailure(int errcode, JSONObject jsonError) {
                    MessageUtils.showMessage(DepartmentListActivity2.this, JsonUtils.getStr(jsonError, "msg"));
                }

                @Override
                protected void onSuccess(int errcode, JSONObject jsonData) {
                    try {
                        hospitalJsonData = jsonData;
                        String strName = JsonUtils.getStr(jsonData, "name");
                        String strLevel = JsonUtils.getStr(jsonData, "nature");
                        txtName.setText(strName);
                        txtlevel.setText(strLevel);
                        String strIntro = JsonUtils.getStr(jsonData, "description");
                        // A missing or empty description leaves the layout's intro text unchanged.
                        if (null != strIntro && strIntro.length() > 0) {
                            txtIntro.setText(strIntro);
                        }
                        
                        JSONObject logo = JsonUtils.getJson(jsonData, "logo");
                        // Without a logo object the header image is left untouched; a logo is
                        // decoded as RGB_565, scaled exactly and cached neither in memory nor on
                        // disk, so each load fetches it again.
                        if (null != logo) {
                            String logoUrl = JsonUtils.getStr(logo, "url");
                            ImageLoader.getInstance().displayImage(logoUrl, imgHead, new DisplayImageOptions.Builder().
                                    bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).
                                    cacheInMemory(false).cacheOnDisk(false).build());
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * Only the hospitao_js view reacts here; any other id does nothing.
	 */
	@Override
    public void onClick(View v) {
        if (v.getId() == R.id.hospitao_js ) {
            openActivity(makeStyle(HospitalIntroActivity.class, 5, "医院介绍", "back", "返回", null, null),
                    null != hospitalJsonData ? hospitalJsonData.toString() : null);
        }
    }

	

	@Override
	protected void initView() {
		addMainView(R.layout.register);
		fullScrollView =(LinearLayout) findViewById(R.id.full_scrollview);
		txtlevel = (TextView) findViewById(R.id.level);
		txtName = (TextView) findViewById(R.id.hospital_intro_name_text);
        txtIntro = (TextView) findViewById(R.id.hospital_intro_intro_text);
        imgHead = (ImageView) findViewById(R.id.hospital_intro_head_image);
		// Module type 2 hides the hospital header and both intro links, leaving just the
		// department grid.
		if( 2 == mModuleType ){
            findViewById(R.id.hospital_intro_head_layout).setVisibility(View.GONE);
            findViewById(R.id.hospitao_js).setVisibility(View.GONE);
            findViewById(R.id.hospitao_ks).setVisibility(View.GONE);
        }
		mGridView = (GridView) findViewById(R.id.cate_grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item is read from the adapter; if a JSON put fails, the error is only logged
				// and the partly filled object is still sent.
				DepartmentData depData = (DepartmentData) parent.getItemAtPosition(position);
				JSONObject json = new JSONObject();
				try {
					json.put("sectSummary", depData.getsectSummary());
					json.put("sectId", depData.getsectId());
					json.put("sectName", depData.getsectName());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// mmtitle is shared state: request() later uses it as the title of the screen it
				// opens.
				mmtitle=depData.getsectName().toString();
                openActivity(makeStyle(SmallDepartmentShow.class, mModuleType, mmtitle,
                        "back", "返回", null, "科室介绍"), json.toString());

				
					
			}
		});
	}
	 private void request() {
		 // In module type 2 no request is sent: doctor_mode 1 or 3 opens RegisterDoctorShow with
		 // deptId wrapped in JSON, mode 2 opens DepartmentRegisterActivity3 with deptId as plain
		 // text, and any other mode does nothing.
		 if( 2 == mModuleType ){
             int doctorMode = AppConfig.versionParamInteger(this, "doctor_mode");
             if (doctorMode == 1 || doctorMode == 3) {
                 JSONObject json = new JSONObject();
                 try {
                     json.put("deptId", deptId);
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
                 openActivity(makeStyle(RegisterDoctorShow.class, mModuleType, 
                         mmtitle, "back", "返回", null, null), json.toString());                        
             } 
             else if( doctorMode == 2 ){
                 openActivity(makeStyle(DepartmentRegisterActivity3.class, mModuleType, 
                         mmtitle, "back", "返回", null, null), deptId);
             }
         }
         else{      
        	 JSONObject jsonReq = new JSONObject();
        	 try{
	        	 jsonReq.put("request_type", 774);
	        	 jsonReq.put("id", deptId);
        	 }
        	 catch(Exception e){
        		 // A failed JSON put is rethrown unchecked instead of sending an incomplete
        		 // request.
        		 throw new RuntimeException(e);
        	 }
        	 CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler(){
        		 
        		 @Override
        		 protected void onFailure(int errcode, JSONObject jsonError) {
        			 MessageUtils.showMessage(mThis, JsonUtils.getStr(jsonError, "msg"));
        		 }
        		 
        		 @Override
        		 protected void onSuccess(int errcode, JSONObject json) {
        			 // Here the server reply itself becomes the RegisterDoctorShow payload,
        			 // whereas the mode-2 path passes only deptId.
        			 openActivity(makeStyle(RegisterDoctorShow.class, mModuleType, 
                             mmtitle, "back", "返回", null, null), json.toString());
        		 }
        	 });
         }
     }
}
