/*
 * Builds a web view from the JSON article in the fragment's "data" argument, and loads its title
 * as a heading followed by its content as HTML.
 */
package com.wellebex.medclientuikit.fragment.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** An HTML article (3073 format 2): its title and HTML content in a web view. */
public class HtmlMediaFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		try {
			// The arguments must be set; text that is not a JSON object ends in the catch below,
			// and the blank web view is still returned.
			JSONObject article = new JSONObject(getArguments().getString("data"));
			webView.loadDataWithBaseURL(null, "<h3>" + JsonUtils.getStr(article, "title") + "</h3>" + JsonUtils.getStr(article, "content"),
					"text/html", "utf-8", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return webView;
	}
}
