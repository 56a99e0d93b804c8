/*
 * Reuses the first page's fragment with a different layout and its own tile handler. The inherited
 * onCreateView inflates fragment_main_page_two and routes its tiles here.
 */
package com.wellebex.hospitalcloudclient.fragment;

import android.view.View;

import com.wellebex.hospitalcloudclient.scyy.R;
import com.wellebex.lib.activity.tj.TjEnterActivity;
import com.wellebex.medclientuikit.activity.media.MediaArticleList;
import com.wellebex.lib.activity.KnowledgeMainActivity;
import com.wellebex.lib.activity.certificate.CertificateListAcitvity;

/** The second page of the home screen's module tiles. */
public class MainUIPageFragmentTwo extends MainUIPageFragmentOne {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main_page_two;
	}

	/**
	 * Replaces the parent's handler entirely, so the first page's tile ids are not handled on this
	 * page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tile_tj:
			mParent.openActivity(mParent.makeStyle(TjEnterActivity.class, 0, "健康体检", "back", "返回", null, null), null);
			break;
		case R.id.main_tile_news:
			// The news list gets its data as a literal JSON string with media_name 16.
			mParent.openActivity(mParent.makeStyle(MediaArticleList.class, 0, "医院动态", "back", "返回", null, null),
					"{\"media_name\":16}");
			break;
		case R.id.main_tile_knowledge:
			mParent.openActivity(mParent.makeStyle(KnowledgeMainActivity.class, 4, "健康知识", "back", "返回", null, null), null);
			break;
		case R.id.main_tile_certificate:
			mParent.openActivity(mParent.makeStyle(CertificateListAcitvity.class, 0, "就诊凭证", "back", "返回", null, null), null);
			break;
		}
	}
}
