/*
 * Shows a web push message as a page. The fragment's whole view is a WebView created in code, and
 * it loads the "url" read from the JSON "data" argument.
 */
package com.wellebex.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** A web push message: the page at the "url" of its "data" argument. */
public class WebMessageDetailFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		try {
			// When "data" is not JSON, nothing is loaded and the blank WebView is still returned.
			webView.loadUrl(JsonUtils.getStr(new JSONObject(getArguments().getString("data")), "url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return webView;
	}
}
