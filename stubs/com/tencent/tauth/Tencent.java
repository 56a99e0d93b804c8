/*
 * Stand-in for the Tencent QQ sign-in SDK, a sign-in service that cannot be had here: it keeps
 * the members the app calls and signs nobody in.
 */
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

public class Tencent {

	/**
	 * Ignores appId and context, whereas Tencent's createInstance sets up the QQ SDK for that app
	 * id.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Nobody is signed in through QQ here, so there is no one to sign out. */
	public void logout(Context context) {
	}

	/** No QQ sign-in is ever started, so no result belongs to it. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
