/*
 * Shows an existing patient in the add_patient layout, where the phone and card can be edited and
 * saved as request 1042 or the patient deleted as request 1030. fillData builds the PatientData
 * from the incoming JSON, fills the fields and wires the delete button. That pd is the shared
 * state: onRightClicked later writes the form back into it and addPatient sends it. A successful
 * save returns the updated record as the "data" extra. A successful delete only finishes.
 */
package com.wellebex.lib.activity.patient;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.util.IsMobileNo;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class PatientDetailActivity extends BaseActivity2 {
    /**
     * Created in fillData. Both the save path and the delete handler use it, so they depend on
     * fillData having run first.
     */
    private PatientData pd;
    private EditText pName;
    private EditText pId;
    private TextView pPhone;
    private TextView pCard;
    /**
     * Looked up in fillData rather than initView, together with the other setup that depends on a
     * loaded record.
     */
    Button patient_del_button;

    @Override
    protected void initView() {
        addMainView(R.layout.add_patient);
        pName = (EditText) findViewById(R.id.p_name);
        pPhone = (TextView) findViewById(R.id.p_phone);
        pId = (EditText) findViewById(R.id.p_id);
        pCard = (TextView) findViewById(R.id.p_card);
        // Name and ID are disabled so they keep the values loaded from the record. Phone and card
        // are left enabled for editing.
        pName.setEnabled(false);
        pId.setEnabled(false);
    }

    @Override
    protected void fillData(JSONObject data) {
        pd = new PatientData(data);
        pName.setText(pd.getName());
        pPhone.setText(pd.getPhone());
        pId.setText(pd.getID());
        pCard.setText(pd.getCard());
        patient_del_button = (Button) findViewById(R.id.patient_del_button);
        // The button is made visible here, once a record has been loaded.
        patient_del_button.setVisibility(View.VISIBLE);
        patient_del_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonReq = new JSONObject();
                    jsonReq.put("request_type", 1030);
                    // As with the list screen's long-press delete, the whole record is sent as the
                    // entity of request 1030.
                    jsonReq.put("request_entity", pd.toJson());
                    CloudUtils.sendRequests(PatientDetailActivity.this, true, jsonReq, new JsonResultHandler() {

                        @Override
                        protected void onFailure(int statusCode, JSONObject json) {
                            MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                        }

                        @Override
                        protected void onSuccess(int statusCode, JSONObject json) {

                            // No result is set here. A caller waiting with request code 2
                            // therefore does not get RESULT_OK and skips its merge, leaving the
                            // deleted row to the list's refetch in onResume.
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onRightClicked() {
        CharSequence tempContent = ((TextView) findViewById(R.id.p_name)).getText();
        if (TextUtils.isEmpty(tempContent)) {
            Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        final CharSequence name = tempContent;
        tempContent = ((TextView) findViewById(R.id.p_phone)).getText();
        if (TextUtils.isEmpty(tempContent)) {
            Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!IsMobileNo.isMobileNo(tempContent.toString())) {
            Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        final CharSequence phone = tempContent;

        final CharSequence idNumber = ((TextView) findViewById(R.id.p_id)).getText();
        if (TextUtils.isEmpty(idNumber)) {
            Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        tempContent = ((TextView) findViewById(R.id.p_card)).getText();
        if (TextUtils.isEmpty(tempContent)) {
            Toast.makeText(this, "卡号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        final CharSequence card = tempContent;
        // The loaded pd is changed in place before sending. If the request fails, the object keeps
        // the edited values, and a second tap sends them again.
        pd.setName(name.toString());
        pd.setPhone(phone.toString());
        pd.setID(idNumber.toString());
        pd.setCard(card.toString());
        addPatient(pd);
    }

    /**
     * Sends the edited record as request type 1042. Unlike the add screen, no id is read from the
     * reply, because pd keeps the id it was loaded with.
     */
    protected void addPatient(final PatientData pd) {
        try {

            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", 1042);
            jsonReq.put("request_entity", pd.toJson());
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // PatientListActivity's request-code-2 branch finds the listed entry by this
                    // record's id and copies card, phone and sex from it.
                    setResult(RESULT_OK, getIntent().putExtra("data", pd));
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
