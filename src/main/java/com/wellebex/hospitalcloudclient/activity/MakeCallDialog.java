/*
 * Builds an alert dialog that shows the configured hotline and dials it directly through
 * ACTION_CALL. A tap without the CALL_PHONE permission only requests it, so the user must tap
 * again after granting.
 */
package com.wellebex.hospitalcloudclient.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.wellebex.medclientengine.app.AppConfig;

/** Shows the hospital's hotline and dials it; until the call permission is granted, a tap asks for it. */
public class MakeCallDialog extends AlertDialog {

	public MakeCallDialog(final Context context) {
		super(context);
		// The hotline is read once, when the dialog is built.
		final String hotline = AppConfig.getHotline(context);
		setTitle("热线电话");
		setMessage(hotline);
		setButton(BUTTON_POSITIVE, "拨打", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					// The request needs an Activity, so this dialog must be built with an Activity
					// context or the cast fails. Request code 0 is not handled here.
					ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 0);
					return;
				}
				context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotline)));
			}
		});
		// A null listener leaves the button to its default behaviour, which dismisses the dialog.
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
	}
}
