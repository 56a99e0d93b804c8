/*
 * Renders one knowledge article from the "data" string it is opened with. The "article_data"
 * object is kept in mArticle, so the right button can send it back as the entity of a collect
 * request. Success only shows a toast.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One knowledge article, the 1285 reply with its "article_data": title, image and text. The right
 * button 收藏 collects the article (1038).
 */
public class HealthpediaActivity extends BaseActivity {
	/**
	 * Set in renderContentView and sent unchanged by clickRightButton, so collecting depends on
	 * the article having been rendered first.
	 */
	private JSONObject mArticle;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.activity_healthpedia);
		JSONObject data;
		try {
			// A "data" string that is not valid JSON falls back to an empty object, so the fields
			// are then looked up in nothing.
			data = new JSONObject(JsonUtils.getStr(json, "data"));
		} catch (JSONException e) {
			data = new JSONObject();
		}
		mArticle = JsonUtils.getJson(data, "article_data");
		((TextView) findViewById(R.id.healthpedia_title)).setText(JsonUtils.getStr(data, "title"));
		((TextView) findViewById(R.id.healthpedia_text)).setText(JsonUtils.getStr(data, "content"));
		// The image URL is nested as image.url. When it is absent, no load starts and the image
		// view stays as laid out.
		String url = JsonUtils.getStr(JsonUtils.getJson(data, "image"), "url");
		if (url != null) {
			ImageUtils.loadImage(this, url, 0, (ImageView) findViewById(R.id.healthpedia_image));
		}
	}

	@Override
	protected void clickRightButton(View v) {
		// The body is {"request_type":1038,"request_entity": the stored article_data}.
		JSONObject jsonReq = new JSONObject();
		JsonUtils.put(jsonReq, "request_type", 1038);
		JsonUtils.put(jsonReq, "request_entity", mArticle);
		CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, "收藏成功");
			}
		});
	}
}
