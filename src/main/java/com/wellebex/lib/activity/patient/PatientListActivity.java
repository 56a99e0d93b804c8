/*
 * Lists the user's patients from the cloud with request 1029. Subclasses decide what a tap opens
 * through toTargetActivity and may add long-press behaviour through setListViewLongClick. Every
 * onResume refetches the list and builds a new adapter, which replaces datas and patientAdapter
 * and registers the click handlers again. A long press asks for confirmation, sends request 1030,
 * and on success removes the row locally. The right title button opens AddPatientActivity for
 * request code 1, and onActivityResult merges the records that screens return into the current
 * list until the next refetch.
 */
package com.wellebex.lib.activity.patient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public abstract class PatientListActivity extends BaseActivity2 {

    /**
     * Protected so that subclasses can attach their own listeners in setListViewLongClick.
     */
    protected ListView listView;

    /**
     * Called from the item click handler with the record at the tapped position, read from the
     * list's current adapter.
     */
    public abstract void toTargetActivity(PatientData patient);

    /**
     * Called after the default long-press listener is installed. A subclass that sets its own
     * listener here replaces the delete dialog.
     */
    public abstract void setListViewLongClick();

    /**
     * Holds the last parsed list and is passed to the adapter. It is null until a load succeeds,
     * and stays null if parsing returns null.
     */
    List<PatientData> datas = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Because the fetch runs here, it also runs again after returning from the add or detail
        // screens, after onActivityResult has merged their result.
        RequestPatientList();
    }

    public void RequestPatientList() {

        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", 1029);
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));

                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    datas = PatientData.parsePatientData(json);
                    // A null or empty list only shows a message. The adapter and listeners below
                    // are still set up with that list.
                    if (datas == null || (datas != null && datas.size() == 0)) {
                        MessageUtils.showMessage(mThis, "没有就诊人数据!");
                    }

                    // 添加Item 点击
                    listView.setAdapter(patientAdapter = new PatientListAdapter(PatientListActivity.this, datas));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The adapter is taken from the parent rather than the field, so the
                            // handler always reads the adapter currently attached.
                            PatientListAdapter adapter = (PatientListAdapter) parent.getAdapter();
                            PatientData data = (PatientData) adapter.getItem(position);
                            Log.d("就诊人信息列表11", data.toJson().toString());
                            toTargetActivity(data);
                        }
                    });
                    listView.setLongClickable(true);
                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                            final PatientListAdapter adapter = (PatientListAdapter) parent.getAdapter();
                            final PatientData data = (PatientData) adapter.getItem(position);
                            AlertDialog.Builder builder = new AlertDialog.Builder(PatientListActivity.this);
                            builder.setMessage("是否要删除就诊人:" + data.getName() + "信息？");
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        JSONObject jsonReq = new JSONObject();
                                        jsonReq.put("request_type", 1030);
                                        jsonReq.put("request_entity", data.toJson());
                                        CloudUtils.sendRequests(PatientListActivity.this, true, jsonReq, new JsonResultHandler() {
                                            @Override
                                            protected void onFailure(int statusCode, JSONObject json) {
                                                MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));

                                            }

                                            @Override
                                            protected void onSuccess(int statusCode, JSONObject json) {
                                                // The row is removed by the position captured at the
                                                // long press. delItem does nothing when the
                                                // adapter's list is null, and the change is shown
                                                // only after notifyDataSetChanged.
                                                adapter.delItem(position);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                            // Returning true marks the long press as consumed, so the item click
                            // handler does not also fire.
                            return true;
                        }
                    });
                    setListViewLongClick();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned on each successful load in RequestPatientList, and null before the first one.
     */
    private PatientListAdapter patientAdapter;

    @Override
    protected void fillData(JSONObject data) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from onRightClicked's add screen. The new patient is appended
        // locally when a list was loaded, and onResume then fetches the full list again.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && datas != null) {
            PatientData p = (PatientData) data.getSerializableExtra("data");
            datas.add(p);
            patientAdapter.notifyDataSetChanged();
        }
        // Edited records are matched by id. Only card, phone and sex are copied; for example, a
        // returned record with a new phone updates the listed entry's phone but leaves its name
        // unchanged.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            PatientData p = (PatientData) data.getSerializableExtra("data");
            for (PatientData listed : datas) {
                if (listed.getId().equals(p.getId())) {
                    listed.setCard(p.getCard());
                    listed.setPhone(p.getPhone());
                    listed.setSex(p.sex);
                }
            }
            patientAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRightClicked() {
        // Opens the add screen with request code 1, which matches the first branch of
        // onActivityResult.
        openActivityForResult(1, makeStyle(AddPatientActivity.class, 0, "添加就诊人", "back", "返回", null, "添加"), null);
    }

    @Override
    protected void initView() {
        addMainView(R.layout.activity_patientl_list);
        listView = (ListView) findViewById(R.id.patient_name_list);

    }

    /**
     * Binds each PatientData to a row showing only its name. Rows alternate background colour:
     * position 0 gets list_item_bg2, position 1 gets list_item_bg1, and so on.
     */
    public class PatientListAdapter extends CustomListAdapter<PatientData> {

        /**
         * Overwritten on every getView call, so it refers only to the row bound most recently.
         */
        private TextView patientTextView;

        public PatientListAdapter(Context context, List<PatientData> data) {
            super(context, data);
        }

        /**
         * Changes the adapter's list only. The caller must call notifyDataSetChanged for the row
         * to disappear.
         */
        public void delItem(int position) {
            if (mData != null) {
                mData.remove(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and every bound field, including the background, is set
            // again below so that no stale values remain.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_patient_list, null);
            }

            patientTextView = (TextView) convertView.findViewById(R.id.patient_name);
            PatientData patient = (PatientData) this.getItem(position);
            patientTextView.setText(patient.getName());
            int color = convertView.getResources().getColor(R.color.list_item_bg1);
            if (position % 2 == 0) {
                color = convertView.getResources().getColor(R.color.list_item_bg2);
            }
            convertView.setBackgroundColor(color);
            return convertView;
        }
    }

}
