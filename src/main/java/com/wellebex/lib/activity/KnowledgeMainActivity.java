/*
 * Shows a grid of knowledge categories. Labels come from a string array and icons from a parallel
 * array, and the "enable_knowledge_list" version parameter picks which pair is used. While the
 * grid is built, the category list is requested from the server and the reply is kept in getJson.
 * A tap on one of the first positionSize cells looks up the server entry with the same index. When
 * the module major type is 4, it requests that category and opens KnowledgeSearchActivity with the
 * reply. Until a reply has arrived, a tap shows a message and sends the category request again.
 */
package com.wellebex.lib.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellebex.lib.R;
import com.wellebex.lib.adapter.GridAdapter;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.KnowledgeLibData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.PixValue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeMainActivity extends BaseActivity {
	private GridView mGridView;
	/**
	 * Category reply from the server. It is null until a request succeeds, is written by both
	 * request handlers and is read on every grid tap.
	 */
	private JSONObject getJson;
	
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject originalData) {
		addMainView(R.layout.activity_knowledge_main);
		mGridView = (GridView) findViewById(R.id.knowledge_grid);
		List<?> data;
		int[] image;
		// The icon array is read by grid position, so it needs at least as many entries as the
		// chosen string array.
		if (AppConfig.isVersionParam(this, "enable_knowledge_list")) {
			data = Arrays
					.asList(this.getResources().getStringArray(R.array.knowledge_item_forhaining));
			int[] image1 = {R.drawable.knowledge_sickness_circle,
					R.drawable.knowledge_medical_care_circle,
					R.drawable.knowledge_t_c_m_circle,
					R.drawable.knowledge_healthnews_circle,
					R.drawable.knowledge_disease_circle,
					R.drawable.knowledge_medication_circle,
					R.drawable.knowledge_firstaid_circle,
					R.drawable.knowledge_reportguide_circle,
					R.drawable.knowledge_hn_circle };
			image=image1;
		} else {
			data = Arrays
					.asList(this.getResources().getStringArray(R.array.knowledge_item));
			// nine slots, the last one without an icon
			int[] image2={R.drawable.knowledge_sickness_circle,
					R.drawable.knowledge_medical_care_circle,
					R.drawable.knowledge_t_c_m_circle,
					R.drawable.knowledge_healthnews_circle,
					R.drawable.knowledge_disease_circle,
					R.drawable.knowledge_medication_circle,
					R.drawable.knowledge_firstaid_circle,
					R.drawable.knowledge_reportguide_circle,
					0};
			image=image2;
		}
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 1280);
			jsonReq.put("operation_type", 4);
			// The request runs asynchronously. If it fails, getJson stays null and the first tap
			// resends it.
			CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
				
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					getJson=json;
				}});
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The icon array chosen above is captured here.
		mGridView.setAdapter(new GridAdapter(mGridView, data) {

			@Override
			@SuppressLint("NewApi")
			protected View getTypedView(int position, int type, ViewGroup parent) {

				LinearLayout v = (LinearLayout) LayoutInflater.from(
						parent.getContext()).inflate(R.layout.grid_image_item,
						parent, false);
				v.setBackgroundResource(R.drawable.selector_module_bg_right);
				v.setGravity(Gravity.CENTER);
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				// Cell height is a third of the screen width, so a 1080-pixel-wide screen gives
				// 360-pixel cells.
				lp.height = PixValue.m.widthPixels / 3;
				return v;
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void getTypedViewValue(ViewGroup parent, View typedView,
					int position, int type) {
				LinearLayout v = (LinearLayout) typedView;
				ImageView getImage=(ImageView) v.findViewById(R.id.knowledge_image);
				TextView getText= (TextView) v.findViewById(R.id.knowledge_textview);
				// An id of 0, as in the last default slot, removes the background and leaves that
				// cell without an icon.
				getImage.setBackgroundResource(image[position]);
				// Concatenating with "" turns the item into a string; a null item shows as "null".
				getText.setText(getItem(position)+"");
				Log.i("test", getItem(position)+"");
			}
		});
	    // Only positions below this count react to taps. With the parameter off, index 8, the cell
	    // without an icon, does nothing.
	    int positionSize;
		if (AppConfig.isVersionParam(this,"enable_knowledge_list")) {
			positionSize=9;}
			else{
				positionSize=8;
			}
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(getJson!=null&&position<positionSize){
				// The reply is parsed again on each tap, and server entries are matched to grid
				// cells by index alone.
				List<KnowledgeLibData> dataList = KnowledgeLibData.parseKnowledgeLibListData(getJson);
				Log.i("test", dataList.toString());
				view.clearAnimation();
				final KnowledgeLibData libData = dataList.get(position);
				try {
					// Only modules whose major type is 4 go on to request the category. For any
					// other type, a tap does nothing further.
					if (KnowledgeMainActivity.this.getModuleMajorType() == 4) {
						JSONObject jsonReq = new JSONObject();
						jsonReq.put("request_type",
								1281);
						jsonReq.put("request_entity", new JSONObject(
								new Gson().toJson(libData)));
						CloudUtils.sendRequests(
								KnowledgeMainActivity.this,
								true,
								jsonReq,
								new JsonResultHandler() {

									@Override
									protected void onFailure(
											int statusCode,
											JSONObject json) {
										MessageUtils.showMessage(
												mThis,
												JsonUtils.getStr(json,
														"msg"));
									}

									@Override
									protected void onSuccess(
											int statusCode,
											JSONObject json) {
										// The category name becomes the title, and the reply text
										// is handed to the search screen.
										openActivity(
												makeStyle(
																KnowledgeSearchActivity.class,
																mModuleType,
																libData.getName(),
																"back",
																"\u8fd4\u56de",
																null,
																null),
												json.toString());
									}
								});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
				else{
					// the category list has not arrived yet: tell the user and request it again
					if(position<positionSize){
					MessageUtils.showMessage(mThis, "\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
					try {
						JSONObject jsonReq = new JSONObject();
						jsonReq.put("request_type", 1280);
						jsonReq.put("operation_type", 4);
						CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

						@Override
							protected void onFailure(int statusCode, JSONObject json) {
								MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
							}

						@Override
							protected void onSuccess(int statusCode, JSONObject json) {
								// A successful retry fills the same field, so the user's next tap
								// goes through the normal path.
								getJson = json;
						}
					});
					} catch (JSONException e) {
						e.printStackTrace();
			
					}
				}
				
				}
			}
		});
	}
}
