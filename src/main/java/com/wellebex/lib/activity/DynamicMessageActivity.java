/*
 * Lays out a news row and a push-message fragment. Each resume re-checks the unread flag for the
 * news badge, and a tap on the row opens the hospital news list.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.lib.fragment.MessageFragment;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.activity.media.MediaArticleList;

import org.json.JSONObject;

/** The hospital news row, marked while there is unread news, above the push messages. */
public class DynamicMessageActivity extends BaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.activity_dynamic_message);
		findViewById(R.id.dynamic_news).setOnClickListener(this);
		// The fragment is added only on a fresh start. After recreation the fragment manager
		// restores it, and adding it again would duplicate it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.dynamic_messages, new MessageFragment()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge is re-evaluated on every resume. Only flag value 1 shows it, and INVISIBLE
		// keeps its space in the row.
		findViewById(R.id.dynamic_news_new).setVisibility(AppConfig.getHosDynamicIsNew(this) == 1 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dynamic_news) {
			// The data string is built from MediaArticleList's own key and value constants.
			openActivity(makeStyle(MediaArticleList.class, 0, "医院动态", "back", "返回", null, null),
					"{\"" + MediaArticleList.KEY_MEDIA_NAME + "\":" + MediaArticleList.MEDIA_NAME_HOSPITAL_NEWS + "}");
		}
	}
}
