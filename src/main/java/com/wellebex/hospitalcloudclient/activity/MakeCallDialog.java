package com.wellebex.hospitalcloudclient.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.wellebex.medclientengine.app.AppConfig;

/** Shows the hospital's hotline and dials it. */
public class MakeCallDialog extends AlertDialog {

	public MakeCallDialog(final Context context) {
		super(context);
		final String hotline = AppConfig.getHotline(context);
		setTitle("热线电话");
		setMessage(hotline);
		setButton(BUTTON_POSITIVE, "拨打", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotline)));
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
	}
}
