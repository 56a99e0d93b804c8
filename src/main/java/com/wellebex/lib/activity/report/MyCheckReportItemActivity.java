/*
 * Shows one report page inside a WebView. fillData reads "url" and "reportType" from the incoming
 * JSON. Only when the url is non-empty does it sync cookies for that url, keep link navigation
 * inside the WebView, enable JavaScript and load the page. It relies on initView having already
 * set the webview field.
 */
package com.wellebex.lib.activity.report;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class MyCheckReportItemActivity extends BaseActivity2 implements
		View.OnClickListener {
	private WebView webview;
	private String url;
	private int reportType;

	@Override
	protected void fillData(JSONObject jsonParam) {
		url = JsonUtils.getStr(jsonParam, "url");
		Log.d("报告单", String.valueOf(url));
		reportType = JsonUtils.getInt(jsonParam, "reportType");
		if (url != null && !"".equals(url)) {
			AppConfig.synCookies(MyCheckReportItemActivity.this, url);
			webview.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false lets this WebView load the clicked link itself instead of
					// handing it to another app.
					return false;
				}

			});
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(url);

		}

	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_mycheckreportitem);
		webview = (WebView) findViewById(R.id.report_webview);

	}

}
