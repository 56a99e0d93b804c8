/*
 * Shows a third-party ad page in a WebView and lets the user share it. renderContentView reads the
 * "link" and "appId" extras, pulls the page URL out of the link JSON and loads it. A
 * WebChromeClient drives the progress bar and stores the page title. Tapping the share text runs
 * RequestMsg, which asks the server for a share link. When the reply holds "shareContent",
 * ShareMsg builds the share text and sets up the Umeng share panel for Tencent Weibo, QZone, QQ
 * and WeChat, then opens it. The title field is written by the chrome client and read by ShareMsg,
 * so the share text includes the title only once the page has reported one.
 */
package com.wellebex.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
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

/**
 * 第三方窗口广告页
 */
public class BannerActivity extends BaseActivity{


	private WebView webview;
	TextView shareMsg;
	Button back;
	String getUrl;
	private ProgressBar pb;
	String adUrl;
	String shareUrl;
	String appId;
	String title;
    /**
     * One Umeng social service for this screen; ShareMsg loads all platform content and handlers
     * into it before opening the panel.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject data) {
    	addMainView(R.layout.activity_banner);
    	pb = (ProgressBar) findViewById(R.id.banner_detail_progressbar);
        pb.setMax(100); // 设置最大进度

        webview = (WebView) findViewById(R.id.banner_webview);
        shareMsg = (TextView) findViewById(R.id.sharemsglayout);
        shareMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestMsg();
			}
		});
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        Intent i = getIntent();
        getUrl = i.getStringExtra("link");
        // appId is handed to the WeChat and WeChat Moments handlers in ShareMsg.
        appId = i.getStringExtra("appId");
        JSONObject linkJson;
		try {
			// The "link" extra is itself a JSON string whose inner "link" field is the page URL;
			// if parsing fails, adUrl stays null.
			linkJson = new JSONObject(getUrl);
			 adUrl = JsonUtils.getStr(linkJson, "link");
		} catch (JSONException e) {
			e.printStackTrace();
		}
       
        // adUrl is also sent as "resUrl" in RequestMsg, so a parse failure leaves both the loaded
        // page and the share request without a URL.
        webview.loadUrl(adUrl);
        WebChromeClient wvcc = new WebChromeClient() {
    		@Override
    		public void onReceivedTitle(WebView view, String title) {
    			super.onReceivedTitle(view, title);
     			BannerActivity.this.setTitle(title); // 设置Activity的标题
    			// Kept so ShareMsg can put the page title in brackets in the share text.
    			BannerActivity.this.title = title;
    		}

    		@Override
    		public void onProgressChanged(WebView view,int newProgress){
    			pb.setProgress(newProgress); // 设置进度值
    			// Once loading reaches 100 the bar is hidden, and nothing in this class makes it
    			// visible again for later loads.
    			if(newProgress==100){ 
    				pb.setVisibility(View.GONE); 
    			} 
    			super.onProgressChanged(view, newProgress);
    		}

    	};
    	webview.setWebChromeClient(wvcc); // 设置此WebView具有加载对话框的能力

    }
    /**
     * Sends {"request_type":1046,"request_entity":{...}} describing an AD share of adUrl, with
     * hospital ID, user ID and OS. The reply arrives asynchronously in the handler below.
     */
    public void RequestMsg(){
    	try{
    		JSONObject jsonReq = new JSONObject();
    		jsonReq.put("request_type", 1046);
    		JSONObject jsonEntity = new JSONObject();
    		jsonEntity.put("shareType", "AD");
    		jsonEntity.put("contentType", "URL");
    		jsonEntity.put("resUrl", adUrl);
    		jsonEntity.put("hosId", AppConfig.getHospitalID(mThis));
    		jsonEntity.put("shareUsId", UserManager.getUserId(mThis));
    		jsonEntity.put("shareUsOs", "Android");
    		jsonReq.put("request_entity", jsonEntity);
	    	CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler(){
				@Override
				protected void onSuccess(int statusCode,JSONObject data){
					Log.d("msg", data.toString());
					shareUrl = JsonUtils.getStr(data, "shareContent");
					// The share panel opens only when the server returns "shareContent"; a failure
					// reply is only logged.
					if(shareUrl != null){
						ShareMsg();
					}
					
				}
				@Override
				protected void onFailure(int statusCode,JSONObject data){
					Log.d("msg", data.toString());
				}
			});
	    }catch(Exception e){
			e.printStackTrace();
		}
    }
    public void ShareMsg(){
    	mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.GENERIC);
    	mController.getConfig().removePlatform(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);

		// With app name "A", title "T" and share link "u" this gives "A，分享【T】u"; without a title
		// it gives "A，分享u".
		String strContent = "";
		strContent = getResources().getString(R.string.app_name);
		if (title!=null){
			strContent += "，分享";
			strContent += "【"+title+"】";
			strContent += shareUrl;
		}else{
			strContent += "，分享";
			strContent += shareUrl;
		}
    	
    	TencentWbShareContent tencentContent = new TencentWbShareContent();
		tencentContent.setShareContent(strContent);
		// Tencent Weibo gets its own content object, and setShareContent below sets the default
		// text for the other platforms.
		mController.setShareMedia(tencentContent);

		mController.setShareContent(strContent);

		String contentUrl = shareUrl;

			QZoneShareContent qZoneShareContent = new QZoneShareContent();
			qZoneShareContent.setShareContent(strContent);
			qZoneShareContent.setTargetUrl(contentUrl);
			// The QZone and QQ entries use the notification icon as their image and shareUrl as
			// their target link.
			qZoneShareContent.setShareImage(new UMImage(mThis, R.drawable.ic_notification));
			mController.setShareMedia(qZoneShareContent);
			mController.getConfig().setSsoHandler(new QZoneSsoHandler(mThis, getResources().getString(R.string.qq_app_id)));
	
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent(strContent);
			qqShareContent.setShareImage(new UMImage(mThis, R.drawable.ic_notification));
			qqShareContent.setTargetUrl(contentUrl);
			mController.setShareMedia(qqShareContent);
	
			mController.getConfig().supportQQPlatform(mThis, getResources().getString(R.string.qq_app_id), contentUrl);

		// The WeChat and Moments handlers both use the appId from the intent, and both titles are
		// the app name.
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(mThis,appId, contentUrl);

		wxHandler.setWXTitle(getResources().getString(R.string.app_name));

		UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(mThis,appId, contentUrl);
		wxCircleHandler.setCircleTitle(getResources().getString(R.string.app_name));

		// Called last so that every content object and handler set above is in place when the
		// panel appears.
		mController.openShare(mThis, false);

    }
}
