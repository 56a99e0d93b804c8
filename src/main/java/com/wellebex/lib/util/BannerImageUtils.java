/*
 * Keeps home banner images on disk, one folder per slot named homebanner followed by a 1-based
 * number. Each slot folder holds subfolders named by a millisecond timestamp, and each subfolder
 * holds the image file. setBannerImages walks the server items with 0-based indexes, hands each to
 * downloadBannerImages and records its link under the 1-based slot number. downloadBannerImages
 * compares the item's "updated" time with the newest local timestamp folder and downloads only
 * when needed. showBannerImages(int) later decodes the image from that newest folder.
 */
package com.wellebex.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.FileUtils;
import com.wellebex.medutilities.JsonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerImageUtils {

	// 下载轮播图文件
	public void downloadImageWall(String imageURL, String filePath, Context context) {
		CloudUtils.downloadBannerImage(context, imageURL, filePath, new TextResultHandler() {

			@Override
			protected void onSuccess(int statusCode, String response) {
				// Both callbacks only print the response; the file is written by CloudUtils to the
				// given path.
				System.out.println(response);
			}

			@Override
			protected void onFailure(int statusCode, String response) {
				System.out.println(response);
			}
		});
	}

	// 日期字符串转换为日期类型
	public Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			// Returns null when the text does not match the pattern.
			date = formatter.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	// 将数字字符串转换成long类型
	public long strToLong(String strDate) {
		// Throws NumberFormatException unless the text is a decimal number, so timestamp folder
		// names must be digits only.
		return Long.parseLong(strDate);
	}

	public long getUpdated(JSONObject item) {
		String strDate = JsonUtils.getStr(item, "updated");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date getDate = null;
		try {
			getDate = formatter.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Gives milliseconds since the epoch, the same unit used for the timestamp folder names.
		return getDate.getTime();
	}

	// 获取文件路径下第一个图片文件的完整路径
	public String getImageFilePath(String Path) {

		File[] files = new File(Path).listFiles();
		String imgFilePath = null;

		if (files != null && files.length >= 1) {
			// File.listFiles guarantees no order, so with several files any one of them may be
			// picked.
			String imgFileName = files[0].getName();
			imgFilePath = Path + "/" + imgFileName;
		}
		
		return imgFilePath;
	}

	// 获取文件夹下最新的时间戳目录名
	public String getFiles(String Path) {
		
		List<String> lstFile =new ArrayList <String> ();      
		File[] files = new File(Path).listFiles(); 
		String fileTimeName = null;		

		if (files != null) {
			if (files.length > 1) {
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					if (f.isDirectory()) {
						lstFile.add(f.getName());// 获取文件名，不带路径
					}
				}
				
				// Sorts the names as strings, which matches numeric order only while all
				// timestamps have the same digit count. For example, 1600000000000 sorts before
				// 1700000000000, so the last entry is the newest.
				Collections.sort(lstFile, new Comparator<String>(){
					public int compare(String lhs, String rhs) {
						return  lhs.compareTo(rhs);
					}
				});
				fileTimeName = lstFile.get(lstFile.size() - 1);
			} else if (files.length == 1) {
				// With a single entry its name is returned even if it is a file rather than a
				// folder.
				fileTimeName = files[0].getName();
			}
		}
		return fileTimeName;
		
	}
	
	public Bitmap showBannerImages(int i){
		Bitmap bitmap = null;
		// Callers pass a 0-based index, and folders are numbered from 1, so index 0 reads
		// homebanner1.
		int n = i + 1;
		String bannerFileName = "homebanner" + n;
		String url = FileUtils.getImageFilePath(bannerFileName);
		String fileTimeName = getFiles(url);
		String imagePath = getImageFilePath(url+"/"+fileTimeName);
		if(fileTimeName != null && imagePath != null){
			try (FileInputStream in = new FileInputStream(imagePath)) {
				// Returns null if the stream cannot be decoded; an IOException also leaves bitmap
				// null.
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
			}
		}
		return bitmap;	
	}
	
	// 获取文件夹下的图片名
	public String getImageUrl(String Path) {
		
		File[] files = new File(Path).listFiles();
		String imgName = null;
		
		if (files != null && files.length > 0) {
			imgName = files[0].getName();
		}
		
		return imgName;
	}

	public void setBannerImages(Context context, JSONArray itemsJson) {

		if (itemsJson != null) {
			for (int i = 0; i < itemsJson.length(); i++) {
				JSONObject item = JsonUtils.getJson(itemsJson, i);
				String bannerFileName = "homebanner" + (i+1);
				FileUtils.getImageFilePath(bannerFileName);
				String directUrl = JsonUtils.getStr(item, "link");
				downloadBannerImages(context,item,i);
				// Passes the 1-based slot number, matching the folder numbering.
				UserManager.setNewBanner(context, directUrl, i + 1);
			}
		}
	}
	
	//下载轮播图片
	public void downloadBannerImages(Context context, JSONObject item, int i) {
		String newStrDate = JsonUtils.getStr(item, "updated");
		String bannerFileName = "homebanner" + (i+1);
		String url = FileUtils.getImageFilePath(bannerFileName);
		String fileTimeName = getFiles(url);
		String imagePath = getImageFilePath(url+"/"+fileTimeName);
		String downloadUrl = JsonUtils.getStr(JsonUtils.getJson(item, "image"), "url");
		// Without an "updated" value nothing is downloaded.
		if(newStrDate != null){
			Date newDate = strToDate(newStrDate);
			// 本地还没有已下载的时间戳目录
			if (fileTimeName == null) {
				FileUtils.setRootFilePath(context, bannerFileName, newDate.getTime() + "");
				downloadImageWall(downloadUrl,url+"/"+newDate.getTime(), context);

			} else {
				// The local copy is current or newer, so it is fetched again only if its folder
				// holds no file. For example, a local folder 1700000000000 and an updated time of
				// 1600000000000 trigger no download while an image is present.
				if (strToLong(fileTimeName) >= newDate.getTime()) {
					if (imagePath == null) {
						FileUtils.setRootFilePath(context, bannerFileName, newDate.getTime() + "");
						downloadImageWall(downloadUrl,url+"/"+newDate.getTime(), context);
						
					}
				} else if (strToLong(fileTimeName) < newDate.getTime()) {
					// 接口更新的时间比文件夹中的时间新
					FileUtils.setRootFilePath(context, bannerFileName, newDate.getTime() + "");
					downloadImageWall(downloadUrl,url+"/"+newDate.getTime(), context);
					
				}
			}
		}
	}

	// 保存网上的图片
	public void saveImageFromUrl(String url) {

		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				try {
					// Stores the decoded bitmap in the image loader's disk cache under its URI;
					// any failure is ignored.
					ImageLoader.getInstance().getDiskCache().save(imageUri, loadedImage);
				} catch (Exception e) {
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	public String showBannerImages(Context context, int i) {
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("ggurl", Context.MODE_PRIVATE);
		// Reads the stored image URL for slot i from the "ggurl" preferences, or null if none is
		// saved. The index is used as given, without the +1 shift.
		return sharedPreferences.getString("ggimageurl" + i, null);
	}
}
