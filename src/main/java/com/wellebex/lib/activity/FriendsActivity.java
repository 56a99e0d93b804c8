/*
 * Invitation screen that shows a code image and shares a download link. renderContentView unwraps
 * the "data" string in the payload to read the share URL, the appId and image.url, then loads the
 * image without caching. Tapping the send text builds the invitation text, sets up the Umeng
 * service for Tencent Weibo, QZone, QQ, WeChat and WeChat Moments, sets the code image as the
 * share image, and opens the panel. onClick reads the fields that renderContentView filled in, so
 * any field not read before a parse error stays null.
 */
package com.wellebex.lib.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import org.json.JSONObject;

public class FriendsActivity extends BaseActivity implements View.OnClickListener{
	private ImageView imgCode;
	private TextView txtSend;
	private String imageUrl;
	private String shareUrl;
	private String appId;
	/**
	 * The service is loaded in onClick with content for each platform and then shows the share
	 * panel.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_friends);
		txtSend = (TextView) findViewById(R.id.friend_send_invitation_text);
		txtSend.setOnClickListener(this);
		imgCode = (ImageView)findViewById(R.id.friends_code_image);
		try {
			// The payload is expected as
			// {"data":"{\"url\":...,\"appId\":...,\"image\":{\"url\":...}}"}. Any exception here
			// is printed, and the remaining fields stay unset.
			String strData = JsonUtils.getStr(data, "data");
			JSONObject jsonData = new JSONObject(strData);
			JSONObject jsonImage = JsonUtils.getJson(jsonData, "image");
			shareUrl = JsonUtils.getStr(jsonData, "url");
			imageUrl = JsonUtils.getStr(jsonImage, "url");
			Log.d("二维码地址", imageUrl);
			appId = JsonUtils.getStr(jsonData, "appId");
			if(!CommonUtils.isEmptyString(imageUrl)) {
				// RGB_565 uses two bytes per pixel, and with both caches off the image is
				// downloaded again on each visit.
				ImageLoader.getInstance().displayImage(imageUrl, imgCode, new DisplayImageOptions.Builder()
			    .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(false).cacheOnDisk(false).build()
				);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The send text is the only view registered with this listener.
		if(v == txtSend) {
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.GENERIC);
	    	mController.getConfig().removePlatform(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
			
			// With app name "A" and link "u" this gives "我现在正在使用A，你也来试试吧。\n\n客户端下载地址：\nu".
			String strContent = "";
			strContent = "我现在正在使用";
			strContent += getResources().getString(R.string.app_name);
			strContent += "，你也来试试吧。\n\n客户端下载地址：\n";
			strContent += shareUrl;
	    	
	    	TencentWbShareContent tencentContent = new TencentWbShareContent();
			tencentContent.setShareContent(strContent);
			// Tencent Weibo gets its own content object; setShareContent below is the default text
			// for the other platforms.
			mController.setShareMedia(tencentContent);

			mController.setShareContent(strContent);

			String contentUrl = shareUrl;

				QZoneShareContent qZoneShareContent = new QZoneShareContent();
				qZoneShareContent.setShareContent(strContent);
				qZoneShareContent.setTargetUrl(contentUrl);
				// QZone and QQ use the notification icon as their image and shareUrl as their
				// target.
				qZoneShareContent.setShareImage(new UMImage(mThis, R.drawable.ic_notification));
				mController.setShareMedia(qZoneShareContent);
				mController.getConfig().setSsoHandler(new QZoneSsoHandler(mThis, getResources().getString(R.string.qq_app_id)));
		
				QQShareContent qqShareContent = new QQShareContent();
				qqShareContent.setShareContent(strContent);
				qqShareContent.setShareImage(new UMImage(mThis, R.drawable.ic_notification));
				qqShareContent.setTargetUrl(contentUrl);
				mController.setShareMedia(qqShareContent);
		
				mController.getConfig().supportQQPlatform(mThis, getResources().getString(R.string.qq_app_id), contentUrl);

			// WeChat and Moments use the appId from the payload, and both titles are the app name.
			UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(mThis, appId, contentUrl);

			wxHandler.setWXTitle(getResources().getString(R.string.app_name));

			UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(mThis,appId, contentUrl);
			wxCircleHandler.setCircleTitle(getResources().getString(R.string.app_name));
			// The general share image is the code image URL that was displayed above.
			mController.setShareImage(new UMImage(mThis, imageUrl));
			mController.openShare(mThis, false);
		}
	}
	
}
