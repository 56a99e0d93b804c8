/*
 * Runs the hospital client's home screen: a timed banner pager, a two-page module pager with dot
 * indicators, a left drawer menu, and profile and message tiles. onCreate sets the user type,
 * starts auto sign-in and queues an UPDATA message. That message's handler then fetches banner
 * data (request type 3081) and makes a silent upgrade check (request type 260). onResume caches
 * the sign-in state and unread push count, checks for newer hospital news (request type 3074),
 * refreshes the profile tile and restarts the banner timer, which onPause and onDestroy stop
 * again. The message badge is shown whenever the unread count plus the news flag is above zero.
 */
package com.wellebex.hospitalcloudclient.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.wellebex.hospitalcloudclient.fragment.MainUIPageFragmentOne;
import com.wellebex.hospitalcloudclient.fragment.MainUIPageFragmentTwo;
import com.wellebex.hospitalcloudclient.scyy.R;
import com.wellebex.lib.activity.AboutActivity;
import com.wellebex.lib.activity.DynamicMessageActivity;
import com.wellebex.lib.activity.FeedbackActivity;
import com.wellebex.lib.activity.FriendsActivity;
import com.wellebex.lib.activity.SearchActivity_new;
import com.wellebex.lib.activity.SetHostActivity;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.StatementActivity;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.lib.util.BannerImageUtils;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.FileUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.IConsultationListener;
import com.wellebex.medclientuikit.listener.IMessageListener;
import com.wellebex.medclientuikit.receiver.ToolbarReceiver;
import com.wellebex.medclientuikit.ui.dialog.UpgradeDialog;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the ViewSwitcher factory, the click listener for the profile and message tiles, and
 * the message and consultation listener. Only message updates do anything.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity
	implements IMessageListener, IConsultationListener, View.OnClickListener, ViewSwitcher.ViewFactory {

	private static final String LOG_TAG = MainActivity.class.getSimpleName();

	private DrawerLayout mDrawerLayout;
	private ListView mLeftDrawer;
	private String[] mLeftdrawerItems;

	private LinearLayout mImgIndicatorLayout;
	private ImageView[] mIndicatorImages;

	private ImageView[] mIndicatorModules;

	private ViewPager mImageSwither;
	private ProgressBar mProgressBar;


	/**
	 * Drawable ids handed to every ImagePagerAdapter built here. Their length (four) also sets the
	 * number of banner indicator dots and the point where the timer wraps back to page 0.
	 */
	private static int[] mBanners = { R.drawable.mui_banner, R.drawable.mui_banner1,R.drawable.mui_banner2, R.drawable.mui_banner3 };
	/**
	 * Delay in milliseconds between automatic banner advances, used both when the timer is first
	 * posted in onResume and each time it reposts itself.
	 */
	private static int BANNER_TIME = 5000;
	/**
	 * Index of the banner page shown now. The timer advances it and the page change listener
	 * resets it after a manual swipe, so the timer carries on from the page the user chose.
	 */
	private int mCurrentPosition;

	private View mProfileModule;
	private View mMessagesModule;
	private ImageView mProfileImage;
	private TextView mProfileText;
	private View mMessageBadge;

	/**
	 * Time of the last back press that showed the exit hint. A second press within 2000 ms of it
	 * sends the task to the background.
	 */
	private long mExitTime = 0;
	private float mTouchDownX;
	
	/**
	 * Registered in every onResume and unregistered in every onPause, so the two calls stay paired
	 * across the activity's lifecycle.
	 */
	private ToolbarReceiver mReceiver = new ToolbarReceiver();
	private String WEIXIN_APPID = "YOUR_WEIXIN_APPID";


	private List<String> lstFile = new ArrayList<String>();
	private List<String> lstImageFile = new ArrayList<String>();
	/**
	 * Source of the banner image strings read by getBannerLocal and the saver for images
	 * downloaded in getBannerJson.
	 */
	private BannerImageUtils bannerImageUtils = new BannerImageUtils();
	/**
	 * Banner image strings for pages 0 to 3, rebuilt by getBannerLocal and passed to each
	 * ImagePagerAdapter.
	 */
	private List<String> bannerImageUrls = new ArrayList<String>();

	private ViewPager mModulesViewPager;
	private LinearLayout mModulesIndicatorLayout;
	private MyFragmentPagerAdapter mModulesPagerAdapter;
	private Fragment mFragment;
	/**
	 * Sign-in state cached in onCreate and onResume. When it is false the unread push count is
	 * left out of the badge sum.
	 */
	private Boolean isSignin;
	/**
	 * Unread push message count read from DBManager in onResume and added to the news flag to
	 * decide the badge.
	 */
	private int count;

	/**
	 * What-code of the message that sendUpdateMessage posts and mHandler turns into the banner
	 * fetch and upgrade check.
	 */
	private static final int UPDATA = 1;


	//check 动态更新
	private void checkDynamicUpdate() {
		// A stored newest-news date is needed to compare against. Without one, the else branch
		// marks the news as new outright.
		if(AppConfig.getHospitalDynamicNewData(mThis) != null){
			try {
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("request_type", 3074);

				JSONObject jsonEntity = new JSONObject();
				jsonReq.put("request_entity", jsonEntity);

				CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
					@Override
					public String serverUrl() {
						return null;
					}

					@Override
					protected void onSuccess(int statusCode, JSONObject json) {
						// The first parsed item is taken as the newest one, and its created time
						// is compared with the stored date.
						List<MediaArticleListData> list = MediaArticleListData.parseMediaArticleListData(json);
						// With no news, the stored date stands and nothing counts as newer.
						MediaArticleListData getTheNewer = list.isEmpty() ? null : list.get(0);
						String newestTime = getTheNewer == null ? AppConfig.getHospitalDynamicNewData(mThis) : getTheNewer.getCreatedTime();
						// Both times use the "yyyy-MM-dd HH:mm:ss" pattern. For example, a stored
						// "2020-01-01 08:00:00" against an item at "2020-01-02 09:00:00" gives a
						// later time, so the flag is set to 1.
						Date newDynamic = stringToDate(newestTime);
						Date oldDynamic = stringToDate(AppConfig.getHospitalDynamicNewData(mThis));
						if (newDynamic.getTime() > oldDynamic.getTime()) {
							AppConfig.setHosDynamicIsNew(mThis, 1);
						} else {
							AppConfig.setHosDynamicIsNew(mThis, 0);
						}
						// Badge sum example: signed in with 2 unread pushes and flag 0 gives 2, so
						// the badge shows. Signed out with flag 0 gives 0, so it is hidden.
						updateMessageBadge((isSignin ? count : 0) + AppConfig.getHosDynamicIsNew(mThis));
					}

					@Override
					protected void onFailure(int statusCode, JSONObject json) {
						MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
					}
				});
			} catch (Exception e) {
				MessageUtils.showMessage(mThis, e.toString());
			}
		}else{
			// With no stored date, the news counts as new, so the badge is shown even when there
			// are no unread pushes.
			AppConfig.setHosDynamicIsNew(mThis, 1);
			updateMessageBadge((isSignin ? count : 0) + AppConfig.getHosDynamicIsNew(mThis));
		}
	}
	/**
	 * Sends request type 260 with the stored upgrade version and versionType "0". It opens the
	 * upgrade dialog only when the reply has isUp equal to 1 and a non-empty url.
	 */
	private void checkForceToUpgrade(){
		try {
			// 在线升级
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 260);

			JSONObject jsonEntity = new JSONObject();
			jsonEntity.put("version", AppConfig.getUpgradeVersion(mThis));
			jsonEntity.put("versionType", "0");
			jsonReq.put("request_entity", jsonEntity);

			CloudUtils.sendRequests(MainActivity.this, false, jsonReq, new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "remark"));
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					try {
						String upgradeUrl = JsonUtils.getStr(json, "url");
						int isUp = JsonUtils.getInt(json, "isUp");
						if (1 == isUp && upgradeUrl != null && upgradeUrl.length() > 0) {
							new UpgradeDialog(MainActivity.this, json).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void clickLeftButton(View v) {
		// Toggles the drawer: a visible drawer is closed and a hidden one is opened.
		if (mDrawerLayout.isDrawerVisible(mLeftDrawer)) {
			mDrawerLayout.closeDrawer(mLeftDrawer);
		} else {
			mDrawerLayout.openDrawer(mLeftDrawer);
		}
	}

	@Override
	protected void clickRightButton(View v) {
		super.clickRightButton(v);

		openActivity(makeStyle(SearchActivity_new.class, 1, "搜索", "back", "返回", null, null), null);
	}

	/**
	 * The handler's text is handed to decodeBitmapFromImageFile as an image file path. The avatar
	 * is replaced only when both the decode and the circle crop give a bitmap, and a failure
	 * leaves the current image in place.
	 */
	private void downloadAvatar(String url) {
		CloudUtils.downloadImage(this, url, new TextResultHandler() {
			@Override
			protected void onSuccess(int statusCode, String text) {
				Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(text);
				if (bitmap != null) {
					Bitmap circledBitmap = ImageUtils.getCircledBitmap(bitmap);
					if (circledBitmap != null) {
						BitmapDrawable drawble = new BitmapDrawable(circledBitmap);
						mProfileImage.setBackgroundDrawable(drawble);
					}
				}
			}

			@Override
			protected void onFailure(int statusCode, String text) {
			}
		});
	}

	@Override
	public View makeView() {
		// Each view made for the switcher is a white ImageView that stretches its image to fill
		// the whole frame.
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.WHITE);
		// 拉伸图片填满控件
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		// 设置显示图片高 宽
		i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return i;

	}

	@Override
	public void onClick(View v) {
		// Clicks that come too quickly after the previous one are dropped, so one tap cannot open
		// two activities.
		if (ToolUtils.isFastDoubleClick() == false) {
			if (v == mProfileModule) {
				requestProfile();
			} else if (v == mMessagesModule) {
				requestMessages();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// AppConfig is initialised before any of its getters or setters are used below.
		AppConfig.init(this);

		AppConfig.setWXId(mThis, WEIXIN_APPID);
		// A stored user type of 0 is replaced by 1. Any other stored type is kept.
		if (UserManager.getUserType(this) == 0) {
			UserManager.setUserType(this, 1);
		}

		// Sign-in runs in the background. On success updateProfile fills the avatar and nickname,
		// and a failure is only logged.
		UserManager.autoSignin(this, new JsonResultHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject json) {
				LogUtils.logInfo(LOG_TAG, "autoSignin successful!");
				updateProfile();
			}

			@Override
			public void onFailure(int statusCode, JSONObject json) {
				LogUtils.logError(LOG_TAG, "autoSignin failed!");
			}
		});

		//读取UserManager中用户的登陆状态
		isSignin = UserManager.isSignin(this);

		super.onCreate(savedInstanceState);

		// The message goes through mHandler's queue on this thread, so the banner fetch and
		// upgrade check run only after onCreate has returned.
		sendUpdateMessage();


	}

	@Override
	protected void onDestroy() {
		// Removes the pending banner tick so the self-reposting runnable does not outlive the
		// activity.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		// Back press example: a first press at time t shows the hint and records t. A second press
		// at t+1500 ms sends the task to the background, while one at t+2500 ms shows the hint
		// again. The back key is always consumed, so the activity is never finished here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				MessageUtils.showMessage(this, "再按一次返回桌面");
				mExitTime = System.currentTimeMillis();
			} else {
				moveTaskToBack(true);
			}
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mReceiver);
		// Stops the banner timer while the activity is not visible. onResume posts it again.
		handler.removeCallbacks(runnable);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Both cached values are refreshed before checkDynamicUpdate, because its callback builds
		// the badge sum from them.
		isSignin = UserManager.isSignin(this);
		count = DBManager.getInstance().getMsgPushNoReadCount(this);
		checkDynamicUpdate();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ToolbarReceiver.getAction(this));
		registerReceiver(mReceiver, filter);

		if (UserManager.isSignin(this)) {
			checkDynamicUpdate();
			requestAvatar();
			requestNickName();


			// Writes the current sign-in state back through UserManager.setUserSignin.
			UserManager.setUserSignin(this, UserManager.isSignin(this));

		} else {
			// Signed-out users see the default profile icon and text instead of an avatar and
			// nickname.
			mProfileImage.setBackgroundResource(R.drawable.ic_mui_profile);
			mProfileText.setText(R.string.mui_profile);
		}

		// Restarts the banner timer for the first tick BANNER_TIME ms from now. Each tick then
		// reposts itself.
		handler.postDelayed(runnable, BANNER_TIME);
		MobclickAgent.onResume(this);
		super.onResume();
	}


	/**
	 * Rebuilds bannerImageUrls with one entry for each of indexes 0 to 3, in order, so position i
	 * in the list matches banner page i.
	 */
	public void getBannerLocal(){
		bannerImageUrls.clear();
		for(int i = 0 ;i < 4 ; i++){
			String imageUrl = bannerImageUtils.showBannerImages(this , i);
			bannerImageUrls.add(imageUrl);
		}
	}

	/**
	 * Sends request type 3081. For each returned item it saves the image from its url and records
	 * the image url under "image"+i and the link under i, using "0" when there is no link. The
	 * first four pairs are then stored in the "ggurl" preferences, and the pager is rebuilt.
	 */
	public void getBannerJson() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 3081);

			CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					JSONArray bannerItems = JsonUtils.getJsonArray(json, "items");
					// A reply without an "items" array leaves the stored preferences and the
					// current banners unchanged.
					if (bannerItems == null) {
						return;
					}
					JSONObject GGUrl = new JSONObject();
					for (int i = 0; i < bannerItems.length(); i++) {
						JSONObject item = JsonUtils.getJson(bannerItems, i);
						// 下载图片
						String imageUrl = JsonUtils.getStr(JsonUtils.getJson(item, "image"), "url");
						bannerImageUtils.saveImageFromUrl(imageUrl);
						try {
							GGUrl.put("image" + i, imageUrl);
						} catch (Exception e) {
						}
						// 链接
						String link = JsonUtils.getStr(item, "link");
						if (link != null) {
							try {
								GGUrl.put(i+"", link);
							} catch (JSONException e) {
							}
						} else {
							try {
								GGUrl.put(i+"", "0");
							} catch (JSONException e) {
							}
						}
					}
					//广告url
					SharedPreferences sharedPreferences = getSharedPreferences("ggurl", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// All eight reads share one try. With only two items, for example, image0, 0,
					// image1 and 1 are written, then reading "image2" throws and the rest are
					// skipped. The commit below still saves what was put.
					try {
						editor.putString("ggimageurl0",GGUrl.getString("image0"));
						editor.putString("ggurl0",GGUrl.getString("0"));
						editor.putString("ggimageurl1",GGUrl.getString("image1"));
						editor.putString("ggurl1",GGUrl.getString("1"));
						editor.putString("ggimageurl2",GGUrl.getString("image2"));
						editor.putString("ggurl2",GGUrl.getString("2"));
						editor.putString("ggimageurl3",GGUrl.getString("image3"));
						editor.putString("ggurl3",GGUrl.getString("3"));
					} catch (JSONException e) {}
					editor.commit();

					//刷新图片列表
					getBannerLocal();
					// Detaching the adapter and clearing the pager's current views lets the new
					// adapter build every page from the refreshed bannerImageUrls.
					mImageSwither.setAdapter(null);
					mImageSwither.removeAllViewsInLayout();
					mImageSwither.setAdapter(new ImagePagerAdapter(bannerImageUrls,mBanners,WEIXIN_APPID,MainActivity.this));
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
				}
			});
		} catch (Exception e) {
			MessageUtils.showMessage(this, e.getMessage());
		}
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {

		addMainView(R.layout.activity_mui);

		FileUtils.setRootFilePathWithOutMkdir(mThis);

		// Fills bannerImageUrls from local storage first, so the banner adapter created below has
		// its four entries before any network reply arrives.
		getBannerLocal();

		mDrawerLayout = (DrawerLayout) findViewById(com.wellebex.medclientuikit.R.id.mui_drawerlayout);
		// The debug item list from com.wellebex.lib is used only when AppConfig.checkBrowser
		// reports that package name. Otherwise the app's own list is used.
		if (AppConfig.checkBrowser(mThis, "com.wellebex.hundsundebug")) {
			mLeftdrawerItems = getResources().getStringArray(com.wellebex.lib.R.array.mui_leftdrawer_items_debug);
		} else {
			mLeftdrawerItems = getResources().getStringArray(R.array.mui_leftdrawer_items);
		}
		mLeftDrawer = (ListView) findViewById(com.wellebex.medclientuikit.R.id.mui_leftdrawer);
		mLeftDrawer.setAdapter(new ArrayAdapter<String>(this, R.layout.item_mui_leftdrawer, com.wellebex.medclientuikit.R.id.mui_leftdrawer_item_text, mLeftdrawerItems));
		mLeftDrawer.setOnItemClickListener(new DrawerItemClickListener());

		mImageSwither = (ViewPager) findViewById(com.wellebex.medclientuikit.R.id.mui_banner_imageswitcher);
		mImageSwither.setAdapter(new ImagePagerAdapter(	bannerImageUrls,mBanners,WEIXIN_APPID, MainActivity.this));

		mProgressBar = (ProgressBar) findViewById(com.wellebex.medclientuikit.R.id.mui_banner_progress);

		mImgIndicatorLayout = (LinearLayout) findViewById(com.wellebex.medclientuikit.R.id.mui_banner_indicator);

		// One indicator dot per banner drawable, spaced 3 px on each side. setBannerIndicator
		// later gives each dot its dark or light state.
		mIndicatorImages = new ImageView[mBanners.length];
		for (int i = 0; i < mBanners.length; i++) {
			ImageView mImageView = new ImageView(this);
			mIndicatorImages[i] = mImageView;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.rightMargin = 3;
			layoutParams.leftMargin = 3;
			mImageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
			mImgIndicatorLayout.addView(mImageView, layoutParams);
		}

		// The banner starts on page 0, and the indicator is synced to it before the timer first
		// runs.
		mCurrentPosition = 0;

		mImageSwither.setCurrentItem(mCurrentPosition);
		mImageSwither.setOnPageChangeListener(bannerImageChangedListener);

		setBannerIndicator(mCurrentPosition);

		mModulesPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		mModulesViewPager = (ViewPager)findViewById(com.wellebex.lib.R.id.mui_modules);
		mModulesViewPager.setAdapter(mModulesPagerAdapter);
		mModulesViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int i) {
				setModulesIndicator(i);
				LogUtils.logInfo(LOG_TAG, "OnPageChangeListener::onPageSelected:" + i);
			}

			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		mModulesIndicatorLayout = (LinearLayout)findViewById(R.id.mui_module_indicator);
		// The dot count comes from the adapter's getCount, which is 2, so a dot exists for every
		// module page.
		mIndicatorModules = new ImageView[mModulesPagerAdapter.getCount()];
		for (int i = 0; i < mIndicatorModules.length; i ++) {
			ImageView mImageView = new ImageView(this);
			mIndicatorModules[i] = mImageView;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.rightMargin = 3;
			layoutParams.leftMargin = 3;
			mImageView.setBackgroundResource(R.drawable.page_indicator_unfocused);
			mModulesIndicatorLayout.addView(mImageView, layoutParams);
		}

		setModulesIndicator(0);

		mProfileModule = findViewById(com.wellebex.medclientuikit.R.id.mui_profile);
		mProfileModule.setOnClickListener(this);
		mMessagesModule = findViewById(com.wellebex.medclientuikit.R.id.mui_messages);
		mMessagesModule.setOnClickListener(this);

		mProfileImage = (ImageView) findViewById(com.wellebex.medclientuikit.R.id.mui_profile_image);
		mProfileText = (TextView) findViewById(com.wellebex.medclientuikit.R.id.mui_profile_text);
		mMessageBadge = findViewById(com.wellebex.medclientuikit.R.id.mui_msg_badge);

		// The two mask drawables are given to addMask in this order.
		addMask(new int[] { R.drawable.mask0, R.drawable.mask1 });


	}



	private void requestAbout() {
		openActivity(makeStyle(AboutActivity.class, getModuleType(), "关于我们", "back", "返回", null, null), null);
	}

	/**
	 * Sends request type 2050 with an empty entity. The avatar is downloaded only when the reply
	 * has result true and an image object with a url, and every other reply is ignored.
	 */
	private void requestAvatar() {
		try {
			JSONObject jsonEntity = new JSONObject();

			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 2050);
			jsonReq.put("request_entity", jsonEntity);

			CloudUtils.sendRequests(MainActivity.this, false, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					if (json != null) {
						boolean result = JsonUtils.getBoolean(json, "result", false);
						if (result) {
							JSONObject jsonImage = JsonUtils.getJson(json, "image");
							if (jsonImage != null) {
								String url = JsonUtils.getStr(jsonImage, "url");
								if (url != null) {
									downloadAvatar(url);
								}
							}
						}
					}
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestFeedback() {
		openActivity(makeStyle(FeedbackActivity.class, 1, "建议反馈", "back", "返回", null, null), null);
	}

	private void requestMessages() {

		openActivity(makeStyle(DynamicMessageActivity.class, 0, "动态消息", "back", "返回", null, null), null, null);
	}

	/**
	 * Sends request type 516. A reply without a nickname restores the default profile text, and
	 * any other reply shows the nickname.
	 */
	private void requestNickName() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 516);

			CloudUtils.sendRequests(MainActivity.this, false, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					String nickname = JsonUtils.getStr(json, "nickname");
					if (nickname == null) {
						mProfileText.setText(R.string.mui_profile);
					} else {
						mProfileText.setText(nickname);
					}
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(MainActivity.this, JsonUtils.getStr(json, "msg"));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Signed-in users open StartActivity with SelectFragment set to HMC_MY. Others are sent to the
	 * sign-in screen.
	 */
	private void requestProfile() {
		if (UserManager.isSignin(this)) {

			HashMap<String, String> intentExtrasMap = new HashMap<String, String>();
			intentExtrasMap.put("SelectFragment", "HMC_MY");
			openActivity(makeStyle(StartActivity.class, 0, "个人中心", "back", "返回", null, null), null, intentExtrasMap);
		} else {
			openActivity(makeStyle(UserSigninActivity.class, 1, "用户登录", "back", "返回", null, null), null);
		}
	}

	/**
	 * Opens StartActivity with SelectFragment set to HMC_MORE.
	 */
	private void requestSettings() {

		HashMap<String, String> intentExtrasMap = new HashMap<String, String>();
		intentExtrasMap.put("SelectFragment", "HMC_MORE");
		openActivity(makeStyle(StartActivity.class, 0, "设置", "back", "返回", null, null), null, intentExtrasMap);
	}

	/**
	 * Sends request type 263 with versionType "0". On a true result, the WeChat app id is added to
	 * the whole reply, which is then passed as a string to FriendsActivity.
	 */
	private void requestSharing() {


		try {
			JSONObject jsonReq = new JSONObject();

			JSONObject jsonEntity = new JSONObject();
			jsonEntity.put("versionType", "0");
			jsonReq.put("request_entity", jsonEntity);
			jsonReq.put("request_type", 263);

			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					try {
						boolean bRet = JsonUtils.getBoolean(json, "result", false);
						if (bRet && json != null) {
							json.put("appId", WEIXIN_APPID);
							openActivity(makeStyle(FriendsActivity.class, 1, "好友分享", "back", "返回", null, null), json.toString());
						} else {
							MessageUtils.showMessage(MainActivity.this, "获取邀请二维码失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(MainActivity.this, JsonUtils.getStr(json, "msg"));
				}
			});


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestStatement() {
		openActivity(makeStyle(StatementActivity.class, getModuleType(), "免责声明", "back", "返回", null, null), null);
	}

	/**
	 * isOnCreate selects the silent mode used by the UPDATA message, or the manual mode used by
	 * the drawer menu. In manual mode a failed request or a reply without a url tells the user the
	 * client is already up to date.
	 */
	private void requestUpgrade(final boolean isOnCreate) {
		// 在线升级
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 260);

			JSONObject jsonEntity = new JSONObject();
			jsonEntity.put("version", AppConfig.getUpgradeVersion(this));
			jsonEntity.put("versionType", "0");
			jsonReq.put("request_entity", jsonEntity);

			CloudUtils.sendRequests(MainActivity.this, false, jsonReq, new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					if (isOnCreate == false) {
						MessageUtils.showMessage(MainActivity.this, "客户端已经是最新版本！");
					}
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					try {
						// Silent mode stops unless the server's curUpVersion is above the stored
						// server version. For example, stored 5 and server 5 returns here, while
						// server 6 goes on to the url check.
						if (isOnCreate) {
							int curAppVersion = AppConfig.getServerVeision(MainActivity.this);
							int serverVeision = JsonUtils.getInt(json, "curUpVersion");
							if (serverVeision <= curAppVersion) {
								return;
							}
						}

						String upgradeUrl = JsonUtils.getStr(json, "url");
						if (upgradeUrl != null && upgradeUrl.length() > 0) {
							UpgradeDialog upgradeDialog = new UpgradeDialog(MainActivity.this, json);
							upgradeDialog.show();
						} else {
							if (isOnCreate == false) {
								MessageUtils.showMessage(MainActivity.this,"在线升级", "客户端已经是最新版本！");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The action is chosen by comparing the tapped label text with fixed strings. A label that
	 * matches none of them only closes the drawer, and too-fast repeat taps do nothing at all.
	 */
	private void selectItem(int position) {
		if (ToolUtils.isFastDoubleClick() == false) {
		String selectedItem = mLeftdrawerItems[position];
		mDrawerLayout.closeDrawer(mLeftDrawer);

		if (selectedItem.equals("建议反馈")) {
			requestFeedback();
		} else if (selectedItem.equals("关于我们")) {
			requestAbout();
		} else if (selectedItem.equals("分享到")) {
			requestSharing();
		} else if (selectedItem.equals("免责声明")) {
			requestStatement();
		} else if (selectedItem.equals("软件升级")) {
			requestUpgrade(false);
		} else if (selectedItem.equals("设置")) {
			requestSettings();
		}
		else if (selectedItem.equals("设置服务器")) {
			requestHost();
		}
		else if (selectedItem.equals("热线电话")) {
			requesrphone();
		}
		}
		
	}

	private void requesrphone(){

		MakeCallDialog dialog = new MakeCallDialog(mThis);
		dialog.show();
	}
	private void requestHost() {
		openActivity(makeStyle(SetHostActivity.class, 0, "设置服务器", "back", "返回", null, null), null);
	}

	/**
	 * The selected banner dot gets the dark drawable and every other dot the light one.
	 */
	private void setBannerIndicator(int index) {
		for (int i = 0; i < mIndicatorImages.length; i++) {
			if (i == index) {
				mIndicatorImages[i].setBackgroundResource(R.drawable.ic_mui_indicator_dark);
			} else {
				mIndicatorImages[i].setBackgroundResource(R.drawable.ic_mui_indicator_light);
			}
		}
	}

	/**
	 * Module dots use the reverse scheme: the selected dot is light and the others are dark.
	 */
	private void setModulesIndicator(int index) {
		for (int i = 0; i < mIndicatorModules.length; i ++) {
			if (i == index) {
				mIndicatorModules[i].setBackgroundResource(com.wellebex.lib.R.drawable.ic_module_indicator_light);
			} else {
				mIndicatorModules[i].setBackgroundResource(com.wellebex.lib.R.drawable.ic_module_indicator_dark);
			}
		}
	}

	/**
	 * Parses the "yyyy-MM-dd HH:mm:ss" form with a new format object on each call. When the text
	 * does not parse it returns null after printing the stack trace.
	 */
	private Date stringToDate(String dateTime) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = df.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	@Override
	public void updateConsultationInfo(String jsonString) {
	}

	/**
	 * Any positive count shows the badge, and zero or less hides it.
	 */
	private void updateMessageBadge(int nMessageCnt) {
		if (nMessageCnt > 0) {
			mMessageBadge.setVisibility(View.VISIBLE);
		} else {
			mMessageBadge.setVisibility(View.GONE);
		}
	}

	@Override
	public void updateMessageInfo(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject != null) {
				// Uses only the pushed count, without the news flag that checkDynamicUpdate adds
				// to its sum.
				int nMessageCnt = JsonUtils.getInt(jsonObject, "count");
				updateMessageBadge(nMessageCnt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by the auto sign-in callback. It fetches the avatar and nickname when signed in, and
	 * otherwise resets the tile to its defaults.
	 */
	private void updateProfile() {
		if (UserManager.isSignin(this)) {
			requestAvatar();
			requestNickName();
		} else {
			mProfileImage.setBackgroundResource(R.drawable.ic_mui_profile);
			mProfileText.setText(R.string.mui_profile);
		}
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position);

		}
	}
	Handler handler = new Handler();
	/**
	 * Reposts itself before advancing, so a failure inside the try is logged and the ticks go on.
	 * Position example with four banners: 3 becomes 4, which is not below the length, so it wraps
	 * to 0.
	 */
	Runnable runnable = new Runnable(){

		@Override
		public void run() {
			try {
				handler.postDelayed(this, BANNER_TIME);
				mCurrentPosition++;
				if (mCurrentPosition >= mBanners.length) {
					mCurrentPosition = 0;
				}
				mImageSwither.setCurrentItem(mCurrentPosition);
				setBannerIndicator(mCurrentPosition);
			} catch (Exception e) {
				LogUtils.logError(LOG_TAG, "定时器出错");
			}
		}
	};
	/**
	 * Keeps mCurrentPosition and the dots in step with manual swipes, so the next timer tick moves
	 * on from the swiped page.
	 */
	ViewPager.OnPageChangeListener bannerImageChangedListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			mCurrentPosition = index;
			setBannerIndicator(index);
		}

		@Override
		public void onPageScrolled(int arg0, float v, int i1) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@SuppressLint("NewApi")
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int i) {
			LogUtils.logInfo(LOG_TAG, "MyFragmentPagerAdapter::getItem:" + i);
			Fragment fragment;
			if (i == 0) {
				fragment = new MainUIPageFragmentOne();
			}
			else
			{
				fragment = new MainUIPageFragmentTwo();
			}
			return fragment;
		}
	}




	/**
	 * Created on the main thread, so UPDATA is handled there. It starts the banner fetch, then the
	 * silent upgrade check, and both send requests whose replies arrive later.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case UPDATA:
					getBannerJson();
					requestUpgrade(true);
					break;
			}
		}
	};

	/**
	 * Posts UPDATA with no delay. Handling still waits until the current main-thread work is done.
	 */
	private void sendUpdateMessage() {

		mHandler.sendEmptyMessage(UPDATA);
	}

}
