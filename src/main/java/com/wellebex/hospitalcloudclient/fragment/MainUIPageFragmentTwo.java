package com.wellebex.hospitalcloudclient.fragment;

import android.view.View;

import com.wellebex.hospitalcloudclient.scyy.R;

/** The second page of the home screen's module tiles. */
public class MainUIPageFragmentTwo extends MainUIPageFragmentOne {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main_page_two;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
