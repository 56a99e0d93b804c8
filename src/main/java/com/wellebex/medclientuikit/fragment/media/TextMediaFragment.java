/*
 * Inflates the text-detail layout and fills its title, time and content views from the JSON
 * article passed as the "data" argument.
 */
package com.wellebex.medclientuikit.fragment.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.medclientuikit.R;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** A text article (3073 format 0): title, time and text, from its "data" argument. */
public class TextMediaFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_text_detail, container, false);
		try {
			// A parse failure is caught below, which leaves the layout's own texts and still
			// returns the view; a missing key gives null, which a TextView shows as empty.
			JSONObject article = new JSONObject(getArguments().getString("data"));
			((TextView) view.findViewById(R.id.text_detail_title)).setText(JsonUtils.getStr(article, "title"));
			((TextView) view.findViewById(R.id.text_detail_time)).setText(JsonUtils.getStr(article, "createdTime"));
			((TextView) view.findViewById(R.id.text_detail_content)).setText(JsonUtils.getStr(article, "content"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
}
