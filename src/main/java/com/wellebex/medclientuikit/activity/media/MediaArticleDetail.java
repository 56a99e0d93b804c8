/*
 * Shows one media article and lets the user share it. renderContentView reads the WeChat app id
 * from config and takes news_id and title from the launch data, then calls requestMediaArticle.
 * Its success callback picks a fragment by the response's format field and adds it to the
 * container. The title bar's right button sends a second request, type 1046, for a share link.
 * When that link comes back non-null, ShareMsg builds the share text from the title and the link
 * and opens the Umeng share panel. Both requests and the share text read mNewsID and title, which
 * are set when the screen is rendered.
 */
package com.wellebex.medclientuikit.activity.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.R;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.fragment.media.HtmlMediaFragment;
import com.wellebex.medclientuikit.fragment.media.TextMediaFragment;
import com.wellebex.medutilities.JsonUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MediaArticleDetail extends BaseActivity {

	private ProgressBar mProgressBar;
	/**
	 * Article id from the launch data; it is sent as archive_id when loading the article and as
	 * resId when asking for a share link.
	 */
	private String mNewsID;
	String title;
	/**
	 * Filled from the share response's shareContent; it is appended to the share text and used as
	 * the target URL for QQ, QZone and WeChat.
	 */
	String shareUrl ;
	
	 /**
	  * Umeng share service; every ShareMsg call configures it again before opening the panel.
	  */
	 private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);              
	String appId;

	@Override
	public void renderContentView(Bundle savedInstanceState,
            JSONObject bundle) {
		addMainView(R.layout.activity_mediaarticle_detail);

		// AppConfig gives the WeChat settings as a JSON string; if parsing fails the error is only
		// printed and appId stays null.
		String model = AppConfig.getWXId(mThis);
		try {
			JSONObject jsonTemp = new JSONObject(model);
			appId = JsonUtils.getStr(jsonTemp, "wxId");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mProgressBar = (ProgressBar)findViewById(R.id.mediaarticle_detail_progressbar);

		// The list screen passes a JSON string under data holding news_id and title; if it is
		// missing or malformed, the exception is swallowed and no request is sent.
		String entity = JsonUtils.getStr(bundle, "data");

		try {
			JSONObject json = new JSONObject(entity);
			mNewsID = JsonUtils.getStr(json, "news_id");
			title = JsonUtils.getStr(json, "title") ;
			requestMediaArticle();
		} catch (Exception e) {
		}
	}

	/**
	 * Chooses the viewer from the numeric format field: 0 gives the text fragment, 2 the HTML
	 * fragment, and any other value shows an unknown-document message and adds nothing.
	 */
	private void loadSpecificFragment(JSONObject data) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = null;

		int format = JsonUtils.getInt(data, "format");
		if (format == 0) {
			// 文章
			fragment = new TextMediaFragment();
		} else if (format == 2) {
			// HTML
			fragment = new HtmlMediaFragment();
		} else {
            MessageUtils.showMessage(this, "未知文档!");
        }

		if (fragment != null) {
			Bundle args = new Bundle();
			// The whole response goes to the fragment as a JSON string under data, so the fragment
			// reads its own fields from it.
			args.putString("data", data.toString());
			fragment.setArguments(args);

			// add, not replace: each successful response puts another fragment into the container
			// on top of any already there.
			fm.beginTransaction().add(R.id.mediaarticle_detail_container, fragment).commit();
		}
	}


	/**
	 * Request type 3073 fetches the article by archive_id; the progress bar is shown before
	 * sending and hidden in both callbacks.
	 */
	public void requestMediaArticle() {
		try {	
			JSONObject json = new JSONObject();
			json.put("request_type", 3073);
			
			JSONObject entity = new JSONObject();
			entity.put("archive_id", mNewsID);
			json.put("request_entity", entity);			
			
			mProgressBar.setVisibility(View.VISIBLE);
			CloudUtils.sendRequests(this, false, json, new JsonResultHandler() {
				
				@Override
				protected void onSuccess(int statusCode, JSONObject data) {
					mProgressBar.setVisibility(View.GONE);
					loadSpecificFragment(data);
				}

				@Override
				protected void onFailure(int statusCode, JSONObject msg) {
					mProgressBar.setVisibility(View.GONE);
					MessageUtils.showMessage(MediaArticleDetail.this, JsonUtils.getStr(msg, "msg"));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void clickRightButton(View view) {	
		RequestMsg();
	}	
	/**
	 * Asks the server for a share link for this article, sending request type 1046, share type
	 * DNEWS and HTML content, tagged with the current user and hospital ids.
	 */
	public void RequestMsg() {
		try {
			JSONObject json = new JSONObject();
			json.put("request_type", 1046);
			
			JSONObject entity = new JSONObject();
			entity.put("shareType", "DNEWS");
			entity.put("contentType", "HTML");
			entity.put("shareUsId", UserManager.getUserId(mThis));
			entity.put("shareUsOs", "Android");
			entity.put("hosId", AppConfig.getHospitalID(mThis));
			entity.put("resId", mNewsID);
	        json.put("request_entity", entity);

			CloudUtils.sendRequests(this, true, json,  new JsonResultHandler() {
			
			@Override
			protected void onSuccess(int statusCode, JSONObject data) {
				Log.d("msg", data.toString());
				shareUrl =JsonUtils.getStr(data, "shareContent") ;
				Log.d("AA", String.valueOf(shareUrl));
				// Sharing only goes ahead when shareContent is present; on failure the message is
				// only logged, so the user sees nothing.
				if(shareUrl!=null){
					ShareMsg();
				}
			}

			@Override
			protected void onFailure(int statusCode, JSONObject msg) {
				Log.d("msg", msg.toString());
			}
		});
	} catch (Exception e) {
		e.printStackTrace();
	}
}

	public void ShareMsg(){
	 mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT,SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.RENREN,   SHARE_MEDIA.DOUBAN , SHARE_MEDIA.EMAIL, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.GENERIC);
		  // 从分享面板移除QQ和QQ空间
		 mController .getConfig().removePlatform(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
		 // Example: with app name N, title T and link L, the text becomes N，分享【T】L; a null title
		 // or link is joined in as the word null.
		 String strContent = getResources().getString(R.string.app_name);
			strContent += "，分享";
			strContent += "【" + title + "】";
			strContent += shareUrl;
		
	    // 腾讯微博分享内容
	    TencentWbShareContent tencentContent = new TencentWbShareContent();
	    // 设置分享内容
	    tencentContent.setShareContent(strContent);
	    // The Tencent Weibo content carries the same text, and the next call sets that text on the
	    // controller as well.
	    mController.setShareMedia(tencentContent);

	    // 设置分享内容
	    mController.setShareContent(strContent);
	    
	    String contentUrl = shareUrl;
	  // qzone分享内容
	    QZoneShareContent qzone = new QZoneShareContent();
	    // 设置分享文字
	    qzone.setShareContent(strContent);
	    // 设置点击消息的跳转URL
	    qzone.setTargetUrl(contentUrl);
	    // 设置分享图片
	    qzone.setShareImage(new UMImage(mThis, R.drawable.ic_launcher));
	    mController.setShareMedia(qzone);
	    
	    // QZone login uses the QQ app id from string resources, the same id that supportQQPlatform
	    // gets below.
	    QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mThis, getResources().getString(R.string.qq_app_id));
	    mController.getConfig().setSsoHandler(qZoneSsoHandler);
	    
	    // QQ分享内容
	    QQShareContent qqShareContent = new QQShareContent();
	    qqShareContent.setShareContent(strContent);
	    // 设置图标
	    qqShareContent.setShareImage(new UMImage(mThis, R.drawable.ic_launcher));
	    qqShareContent.setTargetUrl(contentUrl);
	    mController.setShareMedia(qqShareContent);
	    mController.getConfig().supportQQPlatform(mThis, getResources()
				.getString(R.string.qq_app_id), contentUrl);
	    

	    // 设置微信好友分享内容
	    UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(mThis, 
				 appId, contentUrl);
	    wxHandler.setWXTitle(getResources().getString(R.string.app_name));

	    // 设置微信朋友圈分享内容
	    UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(mThis, 
				 appId, contentUrl);
	     wxCircleHandler.setCircleTitle(getResources().getString(R.string.app_name));

		mController.openShare(mThis, false);		
	}
}
