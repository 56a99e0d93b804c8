/*
 * Static helpers for Android code: decoding bitmaps with one shared options object, checking
 * whether external storage is mounted and has free space, closing streams quietly, turning URLs
 * into file names, measuring views, reaching fields and methods by reflection up the superclass
 * chain, and describing how long ago a timestamp was. The reflection helpers build on getField,
 * and a missing member or failed access gives null or false.
 */
package com.wellebex.medutilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseUtil {

	public static final long minuteTime = 1000 * 60;
	public static final long hourTime = minuteTime* 60;


    /**
     * Every decode shares this object, so changing it affects all callers; for example, with a
     * target density of 480 a 100-pixel bitmap marked DENSITY_HIGH (240) decodes to 200 pixels.
     */
    public static BitmapFactory.Options o = new BitmapFactory.Options();
    static {
    	o.inDensity = DisplayMetrics.DENSITY_HIGH;
        o.inTargetDensity = PixValue.m.densityDpi;
        o.inPurgeable=true;
    }
    public static Bitmap loadBitmapBytes(byte[] bytes) {
    	// bytes must not be null; BitmapFactory returns null when the data cannot be decoded.
    	return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
    }
	public static boolean hasSdCard(){
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
	public static File getExternalStorageDirectory(){
		return hasSdCard() ? Environment.getExternalStorageDirectory() : null;
	}
	
	public static boolean checkPhoneEnoughOf(long size){
		return checkStorage(Environment.getDataDirectory(),size);
	}
	public static boolean checkSdEnoughOf(long size){
		// With no mounted card the directory is null, so checkStorage returns false.
		return  checkStorage(getExternalStorageDirectory(),size);
	}
	// true if the requested size plus a 10 MB reserve is still available
	public static boolean checkStorage(File file,long size){
		boolean b = false;
		if(file != null){
			StatFs mStat = new StatFs(file.getAbsolutePath());
			long blockSize = mStat.getBlockSize();
			long blocks = mStat.getAvailableBlocks();
			long lastStorage = blocks*blockSize ;
			// 10<<20 is 10,485,760 bytes, so asking for 1 MB needs at least 11,534,336 free bytes.
			if((10<<20)+size <=lastStorage )
				b = true;
		}
		return b;
	}
	public static void closeInputStream(InputStream is){
		if(is!=null)
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	public static void closeOutputStream(OutputStream os){
		if(os!=null)
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	public static String getFileNameFromUrl(String url){
		if(!TextUtils.isEmpty(url)){
			String fileName = url.replaceAll("[;:/,%?&=\\s^ ]", "+");
			fileName = fileName.replaceAll("[+]+", "-");
			return fileName;
		}else{
			return url;
		}
	}
	public static boolean isCurrentUiThread(){
		// This checks only the thread's name, so any thread named "main" counts.
		return "main".equals(Thread.currentThread().getName());
	}
	public static int[] measure(View view){
		if(view != null){
			// A very large AT_MOST bound lets the view report its own preferred size in both
			// directions; the result is {width, height}, or null for a null view.
			int maxWidth = View.MeasureSpec.makeMeasureSpec((1 << 29) -1,
					View.MeasureSpec.AT_MOST);
	 		view.measure(maxWidth,maxWidth);
			int maxLineWidth = 0;
			int height = 0;
			// Both start at zero, so these reduce to the measured width and height.
			maxLineWidth = Math.max(maxLineWidth,maxLineWidth+view.getMeasuredWidth());
			height = Math.max(height,height+view.getMeasuredHeight());
			return new int[]{maxLineWidth,height};
		}
		return null;
	}
	// walks up the class hierarchy until the field is found
	public static Field getField(Object obj,String fieldName){
		Class<?> clazz = obj.getClass();
		Field f = null;
		while (clazz != null) {
			try {
				f = clazz.getDeclaredField(fieldName);
				f.setAccessible(true);
				break;
			} catch (Exception e) {
				// Any exception moves the search up, and null is returned once the chain ends.
				clazz = clazz.getSuperclass();
			}
		}
		return f;
	}
	public static Object getFieldValue(Object obj, String fieldName){
		Field f = getField(obj,fieldName);
		if(f!=null){
			try {
				return f.get(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public static boolean setReflectField(Object obj,String fieldName,Object value){
		Field f = getField(obj,fieldName);
		if(f != null){
			try {
				f.set(obj, value);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return false;
	}
	/**
	 * argsClass must match the declared parameter types exactly. A class that does not declare the
	 * method passes the search to its superclass; null means either not found or failed.
	 */
	public static Object involkeMethod(Object obj, String methodName,Object[] args,Class<?>...argsClass){
		Class<?> clazz = obj.getClass();
		while (clazz != null) {
			try {
				Method method = clazz.getDeclaredMethod(methodName, argsClass);
				method.setAccessible(true);
				if(args !=null) {
					// With null args the method is called with no arguments, which works only when
					// argsClass is empty.
					return method.invoke(obj, args);
				} else
					return method.invoke(obj);
			} catch (Exception e) {
				System.out.println(e);
				// Only a missing method continues the search; an exception from the method itself
				// ends it.
				if (!(e instanceof NoSuchMethodException)) {
					return null;
				}
				clazz = clazz.getSuperclass();
			}
		}
		return null;
	}
	

    /**
     * timeIn is in epoch milliseconds; the largest unit the interval strictly exceeds is chosen,
     * so 12,600,000 ms gives 3 with the hour branch's suffix, while intervals up to one minute, or
     * negative ones, fall through to the last fixed string.
     */
    public static String getIntervalTime(long timeIn) {
        int dayTime = 60 * 1000 * 60 * 24;
        long interval = System.currentTimeMillis() - timeIn;
        if (timeIn == 0) {
            return "\u93c8\ue046\u7161";
        } else if (interval > dayTime) {
            return interval / dayTime + "\u6fb6\u2541\u58a0";
        } else if (interval > hourTime) {
            return interval / hourTime + "\u704f\u5fd4\u6902\u9353\ufffd";
        } else if (interval > minuteTime) {
            return interval / minuteTime + "\u9352\u55db\u6313\u9353\ufffd";
        }
        return "1\u9352\u55db\u6313\u9350\ufffd";
    }
}
