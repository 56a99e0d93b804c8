/*
 * Lists the media articles of one category and opens the chosen one in MediaArticleDetail.
 * renderContentView reads a category code, 16 to 22, from media_name in the launch data.
 * requestList maps that code to a server request type, 3074 to 3080, and sends an empty request
 * entity. Each response fills the ListView through MediaArticleListAdapter, and its list_style
 * field, kept in the activity, decides which row layout the adapter inflates. Category 16 is
 * handled on its own path: its list is shown reversed and scrolled to the end, and the created
 * time of its first parsed item is saved to AppConfig with the new flag set to 0.
 */
package com.wellebex.medclientuikit.activity.media;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.R;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaArticleList extends BaseActivity {

	/**
	 * Key in the launch data JSON that holds one of the MEDIA_NAME_ codes below.
	 */
	public static final String KEY_MEDIA_NAME = "media_name";
	
	public static final int MEDIA_NAME_HOSPITAL_NEWS = 16;
	public static final int MEDIA_NAME_POSTPARTUM_RECOVERY = 17;
	public static final int MEDIA_NAME_MILK_REPLACER = 18;
	public static final int MEDIA_NAME_NUTRITIOUS_RECIPE = 19;
	
	public static final int MEDIA_NAME_CANCER_SCREENING = 20;
	public static final int MEDIA_NAME_SPECIAL_DOCTOR = 21;
	public static final int MEDIA_NAME_OBSTETRICS_EDUCATION = 22;	

	/**
	 * Server timestamps come as yyyy-MM-dd HH:mm:ss and are shown without seconds; both formatters
	 * are static and shared by every row.
	 */
	private static final SimpleDateFormat mDateFormatJSON = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	
	private ProgressBar mProgressBar;
	private ListView mListView;
	/**
	 * Set from each response before the adapter is attached: 0 selects the compact row layout and
	 * 1 the layout with a time view. Rows that were already inflated keep their layout, because
	 * the layout is only picked when convertView is null.
	 */
	private int list_style;
	String title;
	

	@Override
	public void renderContentView(Bundle savedInstanceState,
            JSONObject bundle) {
		addMainView(R.layout.activity_mediaarticle_list, getResources()
				.getDimensionPixelSize(R.dimen.uikit_contentview_margin_left),
				getResources().getDimensionPixelSize(
						R.dimen.uikit_contentview_margin_top),
				getResources().getDimensionPixelSize(
						R.dimen.uikit_contentview_margin_right),
				getResources().getDimensionPixelSize(
						R.dimen.uikit_contentview_margin_bottom));

		mProgressBar = (ProgressBar) findViewById(R.id.mediaarticle_list_progressbar);
		mListView = (ListView) findViewById(R.id.mediaarticle_list_listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Builds the JSON with news_id and title, the keys MediaArticleDetail reads, and
				// opens the detail screen with labels for back and share.
				MediaArticleListAdapter adapter = (MediaArticleListAdapter)parent.getAdapter();
				MediaArticleListData data = (MediaArticleListData) adapter.getItem(position);

				JSONObject json = new JSONObject();
				try {
					json.put("news_id", data.getID());
					json.put("title", data.getTitle());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				openActivity(makeStyle(MediaArticleDetail.class, mModuleType, mTitle, "back", "返回", null, "分享"), json.toString());

				
			}
		});	

		// If data or media_name is missing or malformed, the exception is swallowed and nothing is
		// requested.
		String entity = JsonUtils.getStr(bundle, "data");

		try {
			JSONObject json = new JSONObject(entity);
		
			requestList(JsonUtils.getInt(json, KEY_MEDIA_NAME));
		} catch (Exception e) {

		}
	}

	/**
	 * Maps each category code to a request type. An unknown code leaves nRequestType at 0, and in
	 * that case nothing is sent.
	 */
	private void requestList(int nMediaName) {
		int nRequestType = 0;
		switch (nMediaName) {
		case MEDIA_NAME_HOSPITAL_NEWS:
			nRequestType = 3074;
			break;
		case MEDIA_NAME_POSTPARTUM_RECOVERY:
			nRequestType = 3075;
			break;
		case MEDIA_NAME_MILK_REPLACER:
			nRequestType = 3076;
			break;
		case MEDIA_NAME_NUTRITIOUS_RECIPE:
			nRequestType = 3077;
			break;
		case MEDIA_NAME_CANCER_SCREENING:
			nRequestType = 3078;
			break;
		case MEDIA_NAME_SPECIAL_DOCTOR:
			nRequestType = 3079;
			break;
		case MEDIA_NAME_OBSTETRICS_EDUCATION:
			nRequestType = 3080;
			break;
		default:
			break;
		}
		if (nRequestType == 0) {

		} else if(nRequestType==3074){
			try {
			JSONObject json = new JSONObject();
			json.put("request_type", nRequestType);
			
			JSONObject entity = new JSONObject();
	        json.put("request_entity", entity);

			mProgressBar.setVisibility(View.VISIBLE);
			CloudUtils
					.sendRequests(this, false, json,
							new JsonResultHandler() {

								@Override
								protected void onSuccess(int statusCode,
										JSONObject data) {
									
									mProgressBar.setVisibility(View.GONE);
									list_style =JsonUtils.getInt(data, "list_style"); 
									// The response is parsed twice so that listShow is a separate
									// list of the same size, which can be overwritten in reverse
									// order while list is read.
									List<MediaArticleListData> list = MediaArticleListData.parseMediaArticleListData(data);
									List<MediaArticleListData> listShow = MediaArticleListData.parseMediaArticleListData(data);
									if(list.size()>0){
										// 倒序显示
										int j = list.size()-1;
										for (int i=0;i<list.size();i++,j--){
											listShow.set(i,list.get(j));	
										}
									// The last shown row is list's first item (A in the example);
									// its created time is saved and the new flag is set to 0.
									MediaArticleListData getNewer = listShow.get(list.size()-1);	
									AppConfig.setHospitalDynamicNewData(
										mThis,
										getNewer.getCreatedTime());
									AppConfig.setHosDynamicIsNew(mThis, 0);
									mListView.setAdapter(new MediaArticleListAdapter(
											MediaArticleList.this, listShow));
									// Scrolls to the last row, which is the first item of the
									// response.
									mListView.setSelection(listShow.size()-1);
								}
									else{
										// An empty list shows the response's msg and leaves the
										// ListView as it was.
										MessageUtils.showMessage(
												MediaArticleList.this, JsonUtils.getStr(data, "msg"));
									}
								}

								@Override
								protected void onFailure(int statusCode,
										JSONObject msg) {
									mProgressBar.setVisibility(View.GONE);
									MessageUtils.showMessage(
											MediaArticleList.this, JsonUtils.getStr(msg, "msg"));
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}
		}else{
			// The other categories show the parsed list in response order, even when it is empty.
			try {
				JSONObject json = new JSONObject();
				json.put("request_type", nRequestType);
				
				JSONObject entity = new JSONObject();
		        json.put("request_entity", entity);

				mProgressBar.setVisibility(View.VISIBLE);
				CloudUtils
						.sendRequests(this, false, json,
								new JsonResultHandler() {

									@Override
									protected void onSuccess(int statusCode,
											JSONObject data) {
										mProgressBar.setVisibility(View.GONE);
										list_style =JsonUtils.getInt(data, "list_style"); 
										List<MediaArticleListData> list = MediaArticleListData
												.parseMediaArticleListData(data);

										mListView.setAdapter(new MediaArticleListAdapter(
												MediaArticleList.this, list));
									}

									@Override
									protected void onFailure(int statusCode,
											JSONObject msg) {
										mProgressBar.setVisibility(View.GONE);
										MessageUtils.showMessage(
												MediaArticleList.this, JsonUtils.getStr(msg, "msg"));
									}
								});
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	

/**
 * Binds MediaArticleListData rows, reading the activity's list_style and changing its ListView's
 * dividers and margins.
 */
private class MediaArticleListAdapter extends CustomListAdapter<MediaArticleListData> {

		public MediaArticleListAdapter(Context context,
				List<MediaArticleListData> entities) {
			super(context, entities);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MediaArticleListData entity = (MediaArticleListData) getItem(position);
			
			MediaArticleListItemHolder holder;
			// A new row takes its layout from the current list_style. Style 0 holders never get
			// textTime, so the time code below only touches it when list_style is 1.
			if (convertView == null) {
				holder = new MediaArticleListItemHolder();
				// Style 0 uses the compact layout. It clears the list's dividers and margins, and
				// each bind below alternates the row background by position.
				if(list_style == 0){
                    mListView.setDividerHeight(0);
					mListView.getLayoutParams();
					RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
					pa.setMargins(0, 0, 0, 0);
					mListView.setLayoutParams(pa);
					convertView = mInflater.inflate(R.layout.item_hospitalnewslist2, null);
					holder.textViewTitle = (TextView)convertView.findViewById(R.id.item_hospitalnewslist_title2);
					holder.imageView = (ImageView)convertView.findViewById(R.id.item_hospitalnewslist_image2);
					holder.textViewSummary = (TextView)convertView.findViewById(R.id.item_hospitalnewslist_summary2);
				}else{
				    convertView = mInflater.inflate(R.layout.item_hospitalnewslist, null);
				    holder.textTime = (TextView)convertView.findViewById(R.id.item_hospitalnewslist_time);
				    holder.textViewTitle = (TextView) convertView.findViewById(R.id.item_hospitalnewslist_title);
					holder.imageView = (ImageView) convertView.findViewById(R.id.item_hospitalnewslist_image);
					holder.textViewSummary = (TextView)convertView.findViewById(R.id.item_hospitalnewslist_summary);
				}
				convertView.setTag(holder);
			} else {
				holder = (MediaArticleListItemHolder) convertView.getTag();
			}
			if(list_style == 0){
				// Rows 0, 2, 4 get list_item_bg1 and rows 1, 3, 5 get list_item_bg2; recycled rows
				// are coloured again on every bind.
				if(position%2==0){
					int color = convertView.getResources().getColor(R.color.list_item_bg1);
					convertView.setBackgroundColor(color);
				}else{
					int color = convertView.getResources().getColor(R.color.list_item_bg2);
					convertView.setBackgroundColor(color);
				}
			}
			// A value such as yyyy-MM-dd HH:mm:ss is shown as yyyy-MM-dd HH:mm, and a string that
			// fails to parse is shown as received.
			String strTime = null;
			if (!CommonUtils.isEmptyString(entity.getCreatedTime())) {
				try {
					Date date = mDateFormatJSON.parse(entity.getCreatedTime());
					strTime = mDateFormat.format(date);
				} catch (ParseException e) {
					e.printStackTrace();
					strTime = entity.getCreatedTime();
				}
				if(list_style == 1){
				holder.textTime.setVisibility(View.VISIBLE);
				holder.textTime.setText(strTime);
				}
			}else{
				// An empty created time hides the time view in style 1.
				if(list_style == 1){
				holder.textTime.setVisibility(View.GONE);
				}
			}
		

			title = entity.getTitle() ;
			holder.textViewTitle.setText(entity.getTitle());
			// Rows without an image URL hide the image view, so a recycled row doesn't show an
			// image from the item it held before.
			if (!CommonUtils.isEmptyString(entity.getImageUrl())) {
			holder.imageView.setVisibility(View.VISIBLE);
			ImageUtils.loadImage(MediaArticleList.this, entity.getImageUrl(),  0, holder.imageView);
			} else {
			holder.imageView.setVisibility(View.GONE);
			}
			holder.textViewSummary.setText(entity.getSummary());
			return convertView;
		}

	}
	/**
	 * Caches a row's views in the row's tag; textTime is only filled for layout style 1.
	 */
	static class MediaArticleListItemHolder {
		TextView textTime;	
		TextView textViewTitle;
		ImageView imageView;
		TextView textViewSummary;
	}
}
