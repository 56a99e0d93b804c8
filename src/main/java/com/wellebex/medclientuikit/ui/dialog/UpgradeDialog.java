/*
 * Builds an alert from a version JSON object: the title carries the version name and the message
 * the description; the positive button opens the url in a viewer, and the negative button only
 * dismisses.
 */
package com.wellebex.medclientuikit.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * Offers the new version of the 260 reply: its description, and its download page in the browser.
 * The offered version is recorded, so that the start does not offer it again.
 */
public class UpgradeDialog extends AlertDialog {

	public UpgradeDialog(final Context context, JSONObject json) {
		super(context);
		final String url = JsonUtils.getStr(json, "url");
		// curUpVersion is stored through AppConfig as soon as the dialog is built, whether it is
		// later shown, accepted or declined; a missing value stores 0.
		AppConfig.setServerVersion(context, JsonUtils.getInt(json, "curUpVersion"));
		setTitle("发现新版本 " + JsonUtils.getStr(json, "versionName"));
		setMessage(JsonUtils.getStr(json, "description"));
		setButton(BUTTON_POSITIVE, "立即升级", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		setButton(BUTTON_NEGATIVE, "以后再说", (OnClickListener) null);
	}
}
