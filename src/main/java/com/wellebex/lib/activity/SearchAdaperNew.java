/*
 * Draws the same mixed list of JSON rows the search page builds (section headers, doctors,
 * departments) as a TypedAdapter with a single view type. getTypedView inflates a fresh
 * listitem_new row and sorts it into header, doctor or other by its keys. It stores that row's
 * data in fields, and getTypedViewValue then fills the row from those fields. The fields act as
 * shared state between the two calls. The keyword shown in red comes from the "guanjian" key of
 * the header row drawn most recently.
 */
package com.wellebex.lib.activity;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.fragment.FlagImageView;
import com.wellebex.lib.util.TypedAdapter;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAdaperNew extends TypedAdapter<JSONObject> {

	/**
	 * Per-row state written by getTypedView and read by getTypedViewValue. searchTxt1 lasts across
	 * rows, so the rows after a header use that header's keyword.
	 */
	int highlightStart;
	String docDeptId,doc_title,dep_title,searchTxt,searchTxt1;
	JSONObject json;
	
	public SearchAdaperNew(List<JSONObject>searchlist) {
		super(searchlist);
	}


	/**
	 * Every row is type 0, so headers and content rows share one layout and differ only in which
	 * section is visible.
	 */
	@Override
	protected int getType(int position) {
		return 0;
	}

	@Override
	protected int getTypeCount() {
		return 1;
	}

	@Override
	protected View getTypedView(int position, int type, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		
		// A new row is inflated on every call, and the holder built below is attached to it as its
		// tag.
		View convertView = inflater.inflate(R.layout.listitem_new, parent, false);
		ViewHolder holder = new ViewHolder();

		json = getItem(position);
		doc_title = JsonUtils.getStr(json, "doc_title");
		dep_title = JsonUtils.getStr(json, "dep_title");
		JSONObject department = JsonUtils.getJson(json, "department");
		docDeptId = JsonUtils.getStr(department, "deptId");

		holder.label5 = (TextView) convertView.findViewById(R.id.cate_doc_sc1);
		holder.label2 = (TextView) convertView.findViewById(R.id.cate_doc_name);
		holder.label3 = (TextView) convertView.findViewById(R.id.cate_doc_skill);
		holder.label4 = (TextView) convertView.findViewById(R.id.cate_doc_sc_content);
		// 医生头像
		holder.image1 = (FlagImageView) convertView.findViewById(R.id.avatar);
		holder.image1.setBackgroundResource(R.drawable.ic_avatar_default);
		
		holder.titleshow = (TextView) convertView.findViewById(R.id.titleshow);
		holder.mtitle = (RelativeLayout) convertView.findViewById(R.id.title);
		holder.mcontent = (RelativeLayout) convertView.findViewById(R.id.content);

		// Headers and department rows show the title section. Only rows with department.deptId
		// show the doctor content section.
		if(doc_title != null){
			holder.mtitle.setVisibility(View.VISIBLE);
			holder.mcontent.setVisibility(View.GONE);
			
		}else if(dep_title != null){
			holder.mtitle.setVisibility(View.VISIBLE);
			holder.mcontent.setVisibility(View.GONE);
		}else if (docDeptId != null) {
			holder.mtitle.setVisibility(View.GONE);
			holder.mcontent.setVisibility(View.VISIBLE);
			
		}else{
			holder.mtitle.setVisibility(View.VISIBLE);
			holder.mcontent.setVisibility(View.GONE);
		}

		convertView.setTag(holder);
		return convertView;
		
	}


	/*
	 * ViewHolder指示item上的小控件
	 */
	private static class ViewHolder{
		
		// 科室
		TextView label5;
		// 医生姓名
		TextView label2;
		// 医生职称
		TextView label3;
		// 医生擅长
		TextView label4;
		// 医生头像
		FlagImageView image1;
		TextView titleshow;
		RelativeLayout mtitle;
		RelativeLayout mcontent;

	}


	@Override
	protected void getTypedViewValue(ViewGroup parent, View typedView,
			int position, int type) {
		// The holder is the tag set by getTypedView. Because the row data sits in fields, this
		// fills the right row only when it runs right after getTypedView for the same position.
		ViewHolder holder = (ViewHolder)typedView.getTag();
	
		// Header rows set the keyword that the doctor and department rows after them highlight, so
		// a header must be drawn before those rows.
		if(doc_title != null){
			holder.titleshow.setTextSize(18);
			searchTxt1 = JsonUtils.getStr(json, "guanjian");
			holder.titleshow.setText(doc_title);
		}else if(dep_title != null){
			holder.titleshow.setTextSize(18);
			searchTxt1 = JsonUtils.getStr(json, "guanjian");
			holder.titleshow.setText(dep_title);
		}else if(docDeptId != null){
			try {
				String name = JsonUtils.getStr(json, "name");
				SpannableStringBuilder style = new SpannableStringBuilder(name); 
				
				// The keyword is colored red. Example: name "张三丰" with keyword "三" gives the span
				// 1 to 1+1=2. A name without the keyword is shown with no color.
				if(name.indexOf(searchTxt1) == -1){
					highlightStart = 0;
				}else{
					highlightStart = name.indexOf(searchTxt1);
					style.setSpan(
							new ForegroundColorSpan(Color.RED),
							highlightStart,
							name.indexOf(searchTxt1)+searchTxt1.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				holder.label2.setText(style);
				String good_at = JsonUtils.getStr(json, "good_at");
				if (good_at != null) {
					holder.label4.setText(good_at);// 擅长
				} else {
					holder.label4.setText("暂无");// 擅长
				}
	
				String title = JsonUtils.getStr(json, "title");
				holder.label3.setText(title);// 职称
	
				// The department value is read as text and parsed into an object to get its name.
				// When that text is empty, the department label keeps its layout value.
				String depJson = JsonUtils.getStr(json, "department");
				if (!TextUtils.isEmpty(depJson)) {
					JSONObject dep = new JSONObject(depJson);
					holder.label5.setText(JsonUtils.getStr(dep, "name"));// 科室
				}
	
				String expert = JsonUtils.getStr(json, "expert");// 专家头像
				// A non-zero expert value turns the avatar flag on. A value that is not a number
				// throws NumberFormatException, which the JSONException catch here does not
				// handle.
				int flag = Integer.parseInt(expert);
				JSONObject Image = JsonUtils.getJson(json, "image");
				String url = JsonUtils.getStr(Image, "url");
				Log.d("头像", position + "----" + url);
				// Without an image url the default avatar background stays and the flag is left
				// unset.
				if (!TextUtils.isEmpty(url)) {
	
					FlagImageView img = holder.image1;
					img.setFlag(flag == 0 ? false : true);
					ImageUtils.loadImage(parent.getContext(), url, 5,img);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			

		}else{
			// Department rows reuse the title section at a larger text size, with the same red
			// keyword span as doctor names.
			holder.titleshow.setTextSize(22);
			String name = JsonUtils.getStr(json, "name");
			SpannableStringBuilder style = new SpannableStringBuilder(name); 
			
			if(name.indexOf(searchTxt1) == -1){
				highlightStart = 0;
			}else{
				highlightStart = name.indexOf(searchTxt1);
				style.setSpan(
						new ForegroundColorSpan(Color.RED),
						highlightStart,
						name.indexOf(searchTxt1)+searchTxt1.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.titleshow.setText(style);
		}
	}

}
