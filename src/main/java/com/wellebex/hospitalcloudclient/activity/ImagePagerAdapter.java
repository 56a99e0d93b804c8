/*
 * Supplies a ViewPager with one full-size ImageView per banner slot, and the slot count is the
 * length of the defaults array. Each page shows the server image for its slot through the image
 * loader, or the slot's default drawable when the URL is null. A tap opens BannerActivity only if
 * a link is saved for that slot. The page view is also the key object, so isViewFromObject
 * compares by identity and destroyItem removes that same view.
 */
package com.wellebex.hospitalcloudclient.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellebex.lib.activity.BannerActivity;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The home banners: one page per default drawable, showing the server's image of that slot when
 * one is saved (prefs "ggurl"), else the default. A page whose slot has a link opens it in
 * BannerActivity.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private List<String> mImageUrls;
	private int[] mDefaults;
	private String mAppId;
	private BaseActivity mActivity;

	public ImagePagerAdapter(List<String> imageUrls, int[] defaults, String appId, BaseActivity activity) {
		mImageUrls = imageUrls;
		mDefaults = defaults;
		mAppId = appId;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		// The count comes from the defaults array, so mImageUrls must hold at least this many
		// entries, null allowed.
		return mDefaults.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(mActivity);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		String url = mImageUrls.get(position);
		if (url == null) {
			view.setImageResource(mDefaults[position]);
		} else {
			// The default drawable covers both the loading phase and a failed load. The image is
			// cached in memory and on disk.
			ImageLoader.getInstance().displayImage(url, view, new DisplayImageOptions.Builder()
					.showImageOnLoading(mDefaults[position]).showImageOnFail(mDefaults[position])
					.cacheInMemory(true).cacheOnDisk(true).build());
		}
		// The link is read per slot from key "ggurl" plus the position, so page 2 reads "ggurl2".
		// The fallback "0" means no link, and the page then takes no clicks.
		final String link = mActivity.getSharedPreferences("ggurl", Context.MODE_PRIVATE).getString("ggurl" + position, "0");
		if (!"0".equals(link)) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HashMap<String, String> extras = new HashMap<String, String>();
					// The link travels wrapped as the JSON string {"link": ...}, not as a bare
					// URL.
					extras.put("link", JsonUtils.put(new JSONObject(), "link", link).toString());
					extras.put("appId", mAppId);
					mActivity.openActivity(mActivity.makeStyle(BannerActivity.class, 0, "详情", "back", "返回", null, null),
							null, extras);
				}
			});
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
