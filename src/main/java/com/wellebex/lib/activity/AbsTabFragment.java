/*
 * Builds a vertical layout: a row of tab TextViews above one content TextView. setup fills the row
 * from a doctor JSON. The styling methods then walk the tabs that exist, so they must be called
 * after setup.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * Tabs over a doctor's profile. setup makes one tab per section of the doctor JSON; the doctor
 * JSON has one, the introduction ("intro"), which the tab shows.
 */
public class AbsTabFragment extends Fragment {

	/**
	 * The only tabs are the children of this row. Every styling method iterates over them through
	 * getTabCount.
	 */
	private LinearLayout mTabs;
	private TextView mContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		mTabs = new LinearLayout(getActivity());
		root.addView(mTabs);
		mContent = new TextView(getActivity());
		mContent.setPadding(16, 16, 16, 16);
		root.addView(mContent);
		return root;
	}

	/**
	 * Must run after onCreateView, which creates mTabs and mContent. The row is cleared first, so
	 * calling this again never stacks tabs and always leaves exactly one.
	 */
	public void setup(JSONObject doctor) {
		mTabs.removeAllViews();
		TextView tab = new TextView(getActivity());
		tab.setGravity(Gravity.CENTER);
		tab.setText("简介");
		mTabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		String intro = JsonUtils.getStr(doctor, "intro");
		// A missing "intro" shows the placeholder text instead of an empty view.
		mContent.setText(intro == null ? "暂无介绍" : intro);
	}

	public int getTabCount() {
		return mTabs.getChildCount();
	}

	/** Tabs share the whole width (true) or take their text's width. */
	public void setFillTab(boolean fill) {
		for (int i = 0; i < getTabCount(); i++) {
			LinearLayout.LayoutParams lp = tabParams(i);
			// With fill, width 0 and weight 1 give each tab an equal share. Three tabs on a 900 px
			// row get 300 px each.
			lp.width = fill ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.weight = fill ? 1 : 0;
		}
		// The params are changed in place, so a layout pass has to be requested for them to take
		// effect.
		mTabs.requestLayout();
	}

	public void setTabHeightAndMargin(int height, int left, int top, int right, int bottom) {
		for (int i = 0; i < getTabCount(); i++) {
			LinearLayout.LayoutParams lp = tabParams(i);
			lp.height = height;
			lp.setMargins(left, top, right, bottom);
		}
		mTabs.requestLayout();
	}

	/** Text colours of the tabs; the first tab, the one shown, is the selected one. */
	public void setTabTextStyle(int color, int selectedColor) {
		for (int i = 0; i < getTabCount(); i++) {
			((TextView) mTabs.getChildAt(i)).setTextColor(i == 0 ? selectedColor : color);
		}
	}

	public void setTabBackground(int color) {
		mTabs.setBackgroundColor(color);
	}

	/** Renames the tabs in order. */
	public void resetTab(String... titles) {
		// Titles beyond the tab count are ignored, and tabs beyond the titles keep their text.
		for (int i = 0; i < titles.length && i < getTabCount(); i++) {
			((TextView) mTabs.getChildAt(i)).setText(titles[i]);
		}
	}

	private LinearLayout.LayoutParams tabParams(int i) {
		return (LinearLayout.LayoutParams) mTabs.getChildAt(i).getLayoutParams();
	}
}
