/*
 * Inflates a layout of tiles and makes every direct child of its root a click target handled by
 * onClick. onClick maps tile ids to screens opened through the host BaseActivity. The two section
 * tiles first fetch the section list from the server and open the grid only when the reply
 * succeeds. Subclasses swap the layout through getLayoutId and reuse this wiring.
 */
package com.wellebex.hospitalcloudclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.hospitalcloudclient.scyy.R;
import com.wellebex.lib.activity.cellsystem.CellSystemEnterValiCardActivity;
import com.wellebex.lib.activity.free.FreeEnterActivity;
import com.wellebex.lib.activity.gh.DepartmentListActivity2;
import com.wellebex.lib.activity.gh.DoctorListActivity;
import com.wellebex.lib.activity.report.ReportEnterActivity;
import com.wellebex.lib.fragment.BaseFragment;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/** The first page of the home screen's module tiles; a tile opens its module. */
public class MainUIPageFragmentOne extends BaseFragment implements View.OnClickListener {

	/**
	 * Overridden by the second page, so that the same onCreateView wires a different set of tiles.
	 */
	protected int getLayoutId() {
		return R.layout.fragment_main_page_one;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mParent must be set before any click, because every branch of onClick and openSections
		// goes through it.
		mParent = (BaseActivity) getActivity();
		ViewGroup tiles = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
		// Only direct children of the root become tiles. Views nested deeper never get this
		// listener.
		for (int i = 0; i < tiles.getChildCount(); i++) {
			tiles.getChildAt(i).setOnClickListener(this);
		}
		return tiles;
	}

	@Override
	public void onClick(View v) {
		// Ids with no case fall through and do nothing.
		switch (v.getId()) {
		case R.id.main_tile_register:
			openSections(2, "预约挂号");
			break;
		case R.id.main_tile_navigation:
			openSections(1, "医院导航");
			break;
		case R.id.main_tile_report:
			mParent.openActivity(mParent.makeStyle(ReportEnterActivity.class, 16, "报告查询", "back", "返回", null, null), null);
			break;
		case R.id.main_tile_cell:
			mParent.openActivity(mParent.makeStyle(CellSystemEnterValiCardActivity.class, 17, "排队叫号", "back", "返回", null, null), null);
			break;
		case R.id.main_tile_free:
			mParent.openActivity(mParent.makeStyle(FreeEnterActivity.class, 18, "费用查询", "back", "返回", null, null), null);
			break;
		case R.id.main_tile_my_doctor:
			mParent.openActivity(mParent.makeStyle(DoctorListActivity.class, 2, "我的医生", "back", "返回", null, "科室挂号"), null);
			break;
		}
	}

	/** Asks for the hospital's sections (770 op 1) and opens their grid in the given module type. */
	private void openSections(final int moduleType, final String title) {
		// The request body is {"request_type":770,"operation_type":1}. Both section tiles send the
		// same request and differ only in the module type and title passed on.
		JSONObject req = JsonUtils.put(new JSONObject(), "request_type", 770);
		CloudUtils.sendRequests(mParent, true, JsonUtils.put(req, "operation_type", 1), new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				// The whole server reply becomes the grid's data string, under the moduleType
				// chosen by the tile: 2 for registration, 1 for navigation.
				mParent.openActivity(mParent.makeStyle(DepartmentListActivity2.class, moduleType, title,
						"back", "返回", null, null), json.toString());
			}
		});
	}
}
