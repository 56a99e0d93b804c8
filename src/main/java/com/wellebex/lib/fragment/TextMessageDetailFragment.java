/*
 * Builds the detail screen for a text push message. It parses the "data" argument as JSON and
 * builds a PushData from its "push_data" object. The title, the time formatted by CommonUtils and
 * the content then go into three text views of the inflated layout.
 */
package com.wellebex.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.object.PushData;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** A text push message: title, time and text, from the "push_data" of its "data" argument. */
public class TextMessageDetailFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_text_detail, container, false);
		try {
			// The argument must be JSON text. If it does not parse, the JSONException skips all
			// three setText calls, and the layout is returned with its views as inflated.
			PushData push = new PushData(JsonUtils.getJson(new JSONObject(getArguments().getString("data")), "push_data"));
			((TextView) view.findViewById(R.id.text_detail_title)).setText(push.getTitle());
			((TextView) view.findViewById(R.id.text_detail_time)).setText(CommonUtils.getStringFromTime(push.getTime()));
			((TextView) view.findViewById(R.id.text_detail_content)).setText(push.getContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}
}
