package com.wellebex.medutilities;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageUtils {

	/** Shows the image at url in the view, its corners rounded by round pixels. */
	public static void loadImage(Context context, String url, int round, ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(round)).cacheInMemory(true).cacheOnDisk(true)
				.build());
	}
}
