/*
 * Shows the hospital's departments as a two-column table (name, location) in a TableFragment and
 * keeps the floor-plan JSON for the title bar's right button. initView inflates the layout and
 * looks up the fragment, and fillData depends on that field being set. fillData parses the
 * department list from the incoming data, installs an adapter built by getTableAdapter, and stores
 * the "planegraph" object. clickRightButton then forwards that stored object as text to
 * HosptialFloorActivity, or shows a notice when fillData found none.
 */
package com.wellebex.lib.activity.hospital;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.adapter.TableAdapter;
import com.wellebex.lib.fragment.TableFragment;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class HospitalFloorsActivity extends BaseActivity2 {

    protected TableFragment tableFragment;
    /**
     * Floor-plan object from the last fillData; it is null before that or when the data has none,
     * which is the case clickRightButton checks.
     */
    protected JSONObject jsonFloor;

    @Override
    protected void fillData(JSONObject data) {
        try {
            tableFragment.setUserVisibleHint(false);
            List<DepartmentData> departmentDatas = DepartmentData.parseDepartmentListData(data);
            tableFragment.setTableAdapter(getTableAdapter(departmentDatas));
            jsonFloor = JsonUtils.getJson(data, "planegraph");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        addMainView(R.layout.activity_hospital_floors);
        this.tableFragment = (TableFragment) getSupportFragmentManager().findFragmentById(R.id.hos_floor_date_frag);
        tableFragment.setBorderStyle(2, Color.TRANSPARENT);
    }

    /**
     * The adapter reads straight from the given list on every call and keeps no copy of its own,
     * so row count and cells follow the list's contents at draw time.
     */
    TableAdapter getTableAdapter(final List<DepartmentData> departmentData) {
        return new TableAdapter() {

            String[] title = new String[]{"科室", "位置"};

            @Override
            public int getRows() {
                return departmentData.size();
            }

            @Override
            public int getRowHighlight(int row) {
                // Returns the break-line colour only for row index -1, and 0 (no colour) for every
                // other row.
                return (-1 == row) ? HospitalFloorsActivity.this.getResources().getColor(R.color.mui_module_breakline) : 0;
            }

            @Override
            public int getColumns() {
                return title.length;
            }

            @Override
            public int getColumnHighlight(int column) {
                // Only the first column gets a background colour, the drawer background; every
                // other column returns 0.
                return (0 == column) ? HospitalFloorsActivity.this.getResources().getColor(R.color.mui_leftdrawer_bg) : 0;
            }

            @Override
            public CharSequence getTitle(int column) {
                CharSequence title = null;
                // Indexes outside 0..1 return null instead of throwing; each valid title is
                // enlarged to 1.2 times the base size.
                if (column >= 0 && column < getColumns()) {
                    SpannableString msp = new SpannableString(this.title[column]);
                    msp.setSpan(new RelativeSizeSpan(1.2f), 0, this.title[column].toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    title = msp;
                }
                return title;
            }

            @Override
            public CharSequence getValue(int row, int column) {

                CharSequence value = null;
                int id = 0;
                // Integer division makes column / 2 zero for both columns, so id is simply the
                // row: row 4, column 1 gives 4 + 0 = 4.
                id = row + column / 2;
                DepartmentData sd = null;
                sd = departmentData.get(id);
                // Entries may be null. A null entry in column 0 still enters the switch and takes
                // the name of the next entry (id + 1); in column 1 the test fails and the cell
                // stays null.
                if (null != sd || column == 0) {// 当前行对象为空时，取下一项的数据
                    switch (column) {
                        case 0:
                            if (sd == null) {
                                sd = departmentData.get(id + 1);
                            }
                            if (null != sd.getName()) {
                                value = sd.getName();
                                SpannableString msp = new SpannableString(value);
                                msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, value.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                value = msp;
                            }
                            Log.d("keshi", value + "");
                            break;
                        case 1:
                            if (sd == null) {
                                sd = departmentData.get(id + 1);
                            }
                            if (null != sd.getAddress()) {
                                value = sd.getAddress();
                                SpannableString msp = new SpannableString(value);
                                msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, value.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                value = msp;
                            }
                            break;
                        default:
                            break;
                    }
                    // Null or empty values skip the size span and are returned unchanged. The
                    // SpannableString constructor copies the bold span already on the value, so a
                    // filled cell ends up bold and at 0.9 times size.
                    if (!TextUtils.isEmpty(value)) {
                        SpannableString msp = new SpannableString(value);
                        msp.setSpan(new RelativeSizeSpan(0.9f), 0, value.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        value = msp;
                    }
                }
                return value;
            }

            @Override
            public void setbackground() {

            }

            @Override
            public boolean isCellEnable(int row, int column) {
                // Uses the same index as getValue; with the check below, the name column is never
                // clickable, only column 1 cells backed by a non-null entry.
                DepartmentData sd = departmentData.get(row + column / 2);
                // 没有对应对象的单元格不可点击
                return (column > 0 && null != sd);
            }
        };
    }

    @Override
    public void clickRightButton(View v) {
        // Null both before fillData has run and when the data carried no "planegraph".
        if (jsonFloor == null) {
            MessageUtils.showMessage(mThis, "医院没有平面导航图！");
            return;
        }
        openActivity(this.makeStyle(
                HosptialFloorActivity.class, this.mModuleType, "医院平面图",
                "back", "返回",
                null, null), jsonFloor.toString());
    }
}
