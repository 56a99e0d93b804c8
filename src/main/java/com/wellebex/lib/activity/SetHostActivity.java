/*
 * Edits the stored server host. The field is prefilled from AppConfig, a non-empty entry is saved
 * back, and the screen then closes.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;

import org.json.JSONObject;

/** 设置服务器: the host[:port] of the hospital server that the requests go to. */
public class SetHostActivity extends BaseActivity {

	private EditText mEdtHost;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.activity_set_host);
		mEdtHost = (EditText) findViewById(R.id.set_host_edit);
		mEdtHost.setText(AppConfig.getHost(this));
		findViewById(R.id.set_host_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed, so input that is only spaces counts as empty.
				String host = mEdtHost.getText().toString().trim();
				if (host.length() == 0) {
					MessageUtils.showMessage(mThis, "请输入服务器地址");
					// On empty input the screen stays open and nothing is stored.
					return;
				}
				// The host is saved before finishing, so the screen that returns sees the new
				// value.
				AppConfig.setHost(mThis, host);
				MessageUtils.showMessage(mThis, "保存成功");
				finish();
			}
		});
	}
}
