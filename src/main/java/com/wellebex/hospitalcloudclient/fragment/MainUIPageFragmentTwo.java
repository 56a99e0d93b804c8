package com.wellebex.hospitalcloudclient.fragment;

import android.view.View;

import com.wellebex.hospitalcloudclient.scyy.R;
import com.wellebex.lib.activity.KnowledgeMainActivity;
import com.wellebex.lib.activity.certificate.CertificateListAcitvity;

/** The second page of the home screen's module tiles. */
public class MainUIPageFragmentTwo extends MainUIPageFragmentOne {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main_page_two;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tile_knowledge:
			mParent.openActivity(mParent.makeStyle(KnowledgeMainActivity.class, 4, "健康知识", "back", "返回", null, null), null);
			break;
		case R.id.main_tile_certificate:
			mParent.openActivity(mParent.makeStyle(CertificateListAcitvity.class, 0, "就诊凭证", "back", "返回", null, null), null);
			break;
		}
	}
}
