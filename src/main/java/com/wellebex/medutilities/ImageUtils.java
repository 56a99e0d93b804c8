/*
 * Static bitmap helpers: asynchronous loading through Universal Image Loader, decoding from a
 * file, and circular cropping.
 */
package com.wellebex.medutilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageUtils {

	/** Shows the image at url in the view, its corners rounded by round pixels. */
	public static void loadImage(Context context, String url, int round, ImageView view) {
		// ImageLoader must be initialised first; the image is cached in memory and on disk, and
		// the displayer rounds it when it is set on the view.
		ImageLoader.getInstance().displayImage(url, view, new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(round)).cacheInMemory(true).cacheOnDisk(true)
				.build());
	}

	/** The image in the file, or null when it is missing or no image. */
	public static Bitmap decodeBitmapFromImageFile(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	/** The largest circle of the bitmap's centre, on a transparent square. */
	public static Bitmap getCircledBitmap(Bitmap bitmap) {
		// The side of the square is the shorter edge: a 400x300 bitmap gives a 300 square and is
		// drawn at x -50, so its centre lines up.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap only where the circle has already been drawn, so the corners
		// stay transparent; the circle must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return out;
	}
}
