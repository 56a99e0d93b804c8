/*
 * Binds a list of doctor JSON objects to list rows. It shows the name, title, a specialty text
 * with a fallback, the department name parsed from a nested JSON string, an expert flag and an
 * avatar. The first call for a row inflates the layout and caches its views in a ViewHolder stored
 * as the view's tag. Later calls reuse that holder, clear what the previous doctor left, and fill
 * the row again from the JSON at that position.
 */
package com.wellebex.lib.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellebex.lib.R;
import com.wellebex.lib.fragment.FlagImageView;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDocAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The constructor replaces this empty list with the caller's list by reference, so the adapter
	 * reads whatever that list holds when the rows are drawn.
	 */
	List<JSONObject> doclist = new ArrayList<JSONObject>();
	Context c;
	String searchTxt;

	public SearchDocAdapter(Context c, List<JSONObject> doclist,
			String searchText) {
		mInflater = LayoutInflater.from(c);
		this.c = c;
		this.doclist = doclist;
		this.searchTxt = searchText;
	}

	@Override
	public int getCount() {
		return doclist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return doclist.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever entries are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item, null);
			holder.label5 = (TextView) convertView
					.findViewById(R.id.cate_doc_sc1);
			holder.label2 = (TextView) convertView
					.findViewById(R.id.cate_doc_name);
			holder.label3 = (TextView) convertView
					.findViewById(R.id.cate_doc_skill);
			holder.label4 = (TextView) convertView
					.findViewById(R.id.cate_doc_sc_content);
			holder.image1 = (FlagImageView) convertView
					.findViewById(R.id.avatar);
			// The default avatar is set as the background, so it shows through whenever the image
			// drawable is null or still loading.
			holder.image1.setBackgroundResource(R.drawable.ic_avatar_default);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject json = doclist.get(position);
		try {
			// A missing "name" throws here, but the exception is only printed and binding goes on.
			Log.d("name__adapter", json.getString("name"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// A recycled row drops the department, the expert flag and the avatar of the doctor it
		// showed before, so a doctor without them shows none.
		holder.label5.setText(null);
		holder.image1.setFlag(false);
		// Cancelling the load already queued for this view keeps the previous doctor's avatar from
		// arriving after this row is rebound.
		ImageLoader.getInstance().cancelDisplayTask(holder.image1);
		holder.image1.setImageDrawable(null);
		try {
			String name = JsonUtils.getStr(json, "name");
			holder.label2.setText(name);
			String good_at = JsonUtils.getStr(json, "good_at");
			// When getStr yields null for "good_at", a fixed placeholder text is shown instead.
			if (good_at != null) {
				holder.label4.setText(good_at);
			} else {
				holder.label4.setText("暂无");
			}
			String title = JsonUtils.getStr(json, "title");
			holder.label3.setText(title);
			// 科室信息
			String depJson = JsonUtils.getStr(json, "department");
			// "department" holds a JSON string that is parsed again here. If it is malformed, the
			// JSONException skips the expert flag and the image, which then stay cleared.
			JSONObject dep = new JSONObject(depJson);
			holder.label5.setText(JsonUtils.getStr(dep, "name"));

			// 专家认证
			FlagImageView img = holder.image1;
			// A missing "expert" key throws and skips the avatar load. Any value other than "0",
			// for example "1", turns the flag on.
			img.setFlag(!(json.getString("expert").equals("0")));

			// Without an "image" object the load is skipped, so only the default background shows.
			JSONObject Image = json.getJSONObject("image");
			ImageUtils.loadImage(parent.getContext(),
					Image.getString("url"), 5, holder.image1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView label5;
		TextView label2;
		TextView label3;

		TextView label4;

		FlagImageView image1;

	}

}
