/*
 * Builds file paths under a root held in a static field. One of the two setters must run before
 * getImageFilePath; until then the root is null and paths begin with "null/". setRootFilePath also
 * creates the name/sub folder.
 */
package com.wellebex.medclientengine.utils;

import android.content.Context;

import java.io.File;

/** The app's files: under a root folder, one folder per kind of image (e.g. a banner slot). */
public class FileUtils {

	private static String sRoot;

	/** Takes the app's files folder as the root, making no folder of its own. */
	public static void setRootFilePathWithOutMkdir(Context context) {
		sRoot = context.getFilesDir().getPath();
	}

	/** The folder of the named images. */
	public static String getImageFilePath(String name) {
		return sRoot + "/" + name;
	}

	/** Takes the root from the context and makes the folder name/sub. */
	public static void setRootFilePath(Context context, String name, String sub) {
		setRootFilePathWithOutMkdir(context);
		// mkdirs creates any missing parents, and its result is ignored, so a folder that already
		// exists is fine.
		new File(getImageFilePath(name), sub).mkdirs();
	}
}
