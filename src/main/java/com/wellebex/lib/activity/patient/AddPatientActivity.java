/*
 * Adds a new patient: the add_patient form is checked field by field, and a valid record is sent
 * to the cloud as request type 1041. onRightClicked checks the fields in order and stops at the
 * first failure with a toast. It fills a PatientData, derives sex from the ID number where it can,
 * and passes the record to addPatient. On success, addPatient stores the id from the reply in the
 * same object and returns it to the caller as the "data" extra before finishing.
 */
package com.wellebex.lib.activity.patient;

import android.text.TextUtils;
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

public class AddPatientActivity extends BaseActivity2 {

    @Override
    protected void initView() {
        addMainView(R.layout.add_patient);
    }

    @Override
    protected void fillData(JSONObject data) {
    }


    @Override
    protected void onRightClicked() {
        this.setTitleColor(0);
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
        // The mobile-number check runs only after the empty check, so an empty phone gets the
        // "cannot be empty" toast rather than the format one.
        if (!IsMobileNo.isMobileNo(tempContent.toString())) {
            Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        final CharSequence phone = tempContent;

        // The ID is read as a String so that length and charAt can be used below. Beyond being
        // non-empty, its contents are not validated.
        final String idNumber = ((TextView) findViewById(R.id.p_id)).getText().toString();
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
        final PatientData pd = new PatientData();
        pd.setName(name.toString());
        pd.setPhone(phone.toString());
        pd.setID(idNumber.toString());
        pd.setCard(card.toString());
        // sex is taken from the parity of the sex digit of the ID number (the 17th of 18, the last
        // of an old 15-digit one); a non-digit there leaves it underived
        if(idNumber.length()==18&&Character.isDigit(idNumber.charAt(16))){
            // substring(length-2, length-1) is the character at index 16, the one checked above.
            // An 18-character ID whose 17th digit is 7 gives sex 1, and a 4 there gives 0.
            int sex=Integer.parseInt(idNumber.substring(idNumber.length()-2,idNumber.length()-1));
            if((sex%2)==0){
                pd.setSex(0);
            }else{
                pd.setSex(1);
            }
       }else if(idNumber.length()==15&&Character.isDigit(idNumber.charAt(14))){
            // Any length other than 15 or 18 matches neither branch, so sex stays at whatever
            // PatientData starts with.
            int sex=Integer.parseInt(idNumber.substring(idNumber.length()-1,idNumber.length()));
            if((sex%2)==0){
                pd.setSex(0);
            }else{
                pd.setSex(1);
            }

        }
        // Reached only when all four fields passed their checks.
        addPatient(pd);
    }

    /**
     * The whole record goes in as request_entity via toJson. Any exception while building the
     * request is printed and nothing is sent, so the screen stays open with no message.
     */
    protected void addPatient(final PatientData pd) {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", 1041);
            jsonReq.put("request_entity", pd.toJson());
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // 返回新的id
                    pd.setId(JsonUtils.getStr(json, "id"));
                    // The same object, now carrying the server id, goes back in this activity's
                    // own intent. PatientListActivity reads it under request code 1.
                    setResult(RESULT_OK, getIntent().putExtra("data", pd));
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
