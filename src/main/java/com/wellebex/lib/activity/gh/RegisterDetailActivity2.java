/*
 * Extends the registration detail screen with fee formatting, a notice and a payment button, and
 * uses the right title-bar action to cancel the appointment. fillData keeps the raw response, the
 * parsed RegisterData and the hospital ID in fields, then fills the inherited views. It adds a
 * note TextView and a pay Button to the parent of lytDoctor. Paying opens DemoActivity with the
 * raw JSON. Cancelling sends the registration plus hid through CloudUtils. zhifu and
 * onRightClicked both read fields that fillData sets, so they depend on fillData having run first.
 */
package com.wellebex.lib.activity.gh;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.payutil.DemoActivity;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.RegisterData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class RegisterDetailActivity2 extends RegisterDetailActivity {
    /**
     * 返回的数据data
     */
    JSONObject registerdata;
    /**
     * 预约信息
     */
    private RegisterData reg;
    /**
     * 医院ID
     */
    private String hospId;
    Button pay;

    @Override
    protected void fillData(JSONObject response) {
        // This override replaces the parent's fillData entirely. setValue is not called, and
        // loadMaskCard is called explicitly further down.
        this.registerdata = response;
        reg = new RegisterData(response);
        hospId = JsonUtils.getStr(response, "hid");
        String strTime = reg.getTime();
        if (TextUtils.isEmpty(strTime)) {
            strTime = new StringBuilder().append(reg.getDate())
                    .append(" ").append(reg.getDay()).toString();
            // The shift label here ends with a newline, so the ticket number appended below goes
            // on its own line.
            switch (reg.getShift()) {
                case 1:
                    strTime += "上午\n";
                    break;
                case 2:
                    strTime += "下午\n";
                    break;
            }
        } else {
            // Unlike the parent, no space is inserted: date D and time T become "DT".
            strTime = new StringBuilder().append(reg.getDate()).append(strTime).toString();
        }
        textCredence.setText(reg.getPassword() == null ? "" : reg
                .getPassword());
        String drName = "";
        String status = "";
        reg_hos_name.setText(reg.getHospName());
        // For ticket index 5 the text becomes strTime followed by two spaces and "第5号".
        textTime.setText(new StringBuilder().append(strTime).append("  ")
                .append("第").append(reg.getIndex()).append("号").toString());
        textName.setText(reg.getName());
        String drTitle = reg.getDrTitle();
        if (drTitle != null) {
            drName = new StringBuilder().append(reg.getDrName()).append(' ').append(drTitle).toString();
        } else {
            drName = reg.getDrName();
        }
        textPhone.setText(reg.getPhone());
        textCard.setText(reg.getCard());
        // A missing sex hides both sex views rather than showing empty text.
        if (reg.getSex() == null) {
            textSex2.setVisibility(View.GONE);
            textSex.setVisibility(View.GONE);
        } else {
            textSex.setText(reg.getSex());
        }
        textDepartment.setText(reg.getDepName());
        textDoctor.setText(drName);
        int i = reg.getStatus();
        // Same code-to-label mapping as the parent. Unlisted codes leave the label empty.
        switch (i) {
            case -1:
                status = "无效";
                break;
            case 1:
                status = "预约";
                break;
            case 2:
                status = "超时未支付取消订单";
                break;
            case 3:
                status = "退号";
                break;
            case 4:
                status = "违约";
                break;
            case 7:
                status = "已取号";
                break;
            case 9:
                status = "已就诊";
                break;
        }
        String order_status = "";
        int j = reg.getorder_status();
        switch (j) {
            case 0:
                order_status = "未支付";
                break;
            case 1:
                order_status = "支付中";
                break;
            case 2:
                order_status = "支付完成";
                break;
            case 3:
                order_status = "支付失败";
                break;
            case 4:
                order_status = "退款中";
                break;
            case 5:
                order_status = "退款成功";
                break;
            case 6:
                order_status = "退款中";
                break;
            case 9:
                order_status = "超时未支付，订单取消";
                break;
        }
        textStatus.setText(status);
        reg_pay_status_text.setText(order_status);
        // Double.parseDouble normalises the amount: "12" shows as "12.0元". A non-numeric string
        // throws NumberFormatException and stops the rest of fillData.
        if (reg.getService_fee() != null) {
            reg_service_pay_text.setText(new StringBuilder().append(
                    Double.parseDouble(reg.getService_fee())).append("元")
                    .toString());
        }
        if (reg.getCost() != null) {
            reg_money.setText(new StringBuilder().append(
                    Double.parseDouble(reg.getCost())).append("元").toString());
        }
        textXdTime.setText(reg.getXdTime());
        if (reg.getReg_fee() != null) {
            reg_pay_text.setText(new StringBuilder().append(
                    Double.parseDouble(reg.getReg_fee())).append("元").toString());
        }

        // The note and the button go into the container that holds the doctor layout, after its
        // existing children.
        ViewGroup p = (ViewGroup) lytDoctor.getParent();
        TextView note = new TextView(mThis);
        note.setLineSpacing(0, 1.2f);
        note.setTextSize(16);
        note.setPadding(0, 10, 0, 0);
        // The red notice text is set only for a reserved registration (status 1) whose payment is
        // complete (order status 2). Otherwise the note stays empty but is still added.
        if (reg.getStatus() == 1 && reg.getorder_status() == 2) {
            note.setTextColor(getResources().getColor(R.color.red));
            note
                    .setText("注：您的预约已经成功，如果就诊当天未能前往医院就诊，请提前取消预约，就诊当天不进行退号退费处理，最终解释权归示例诊疗中心所有。");
        }
        loadMaskCard(reg);
        p.addView(note);

        pay = new Button(mThis);
        pay.setGravity(Gravity.CENTER);
        pay.setTextSize(25);
        pay.setBackgroundColor(getResources().getColor(R.color.redbg));
        pay.setTextColor(getResources().getColor(R.color.white_bg));
        pay.setPadding(20, 10, 20, 10);
        p.addView(pay);

        // 支付按钮：仅对有效预约且可支付的订单显示
        int h = reg.getorder_status();
        // i is reg.getStatus(). The button shows "去支付" only when status is 1 and the order status
        // is 0, 1, 3 or 5. Codes 2, 4, 6 and 9 hide it.
        if (i == 1) {
            switch (h) {
                case 0:// 未支付
                    if (reg.getStatus() == 1) {
                        pay.setText("去支付");
                    } else {
                        pay.setVisibility(View.GONE);
                    }
                    break;
                case 1:// 支付中
                    if (reg.getStatus() == 1) {
                        pay.setText("去支付");
                    } else {
                        pay.setVisibility(View.GONE);
                    }
                    break;
                case 2:// 支付完成
                    pay.setVisibility(View.GONE);
                    break;
                case 3:// 支付失败
                    if (reg.getStatus() == 1) {
                        pay.setText("去支付");
                    } else {
                        pay.setVisibility(View.GONE);
                    }
                    break;
                case 4:// 退款中
                    pay.setVisibility(View.GONE);
                    break;
                case 5:// 退款成功
                    if (reg.getStatus() == 1) {
                        pay.setText("去支付");
                    } else {
                        pay.setVisibility(View.GONE);
                    }
                    break;
                case 6:// 退款中
                    pay.setVisibility(View.GONE);
                    break;
                case 9:// 超时未支付 订单取消
                    pay.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Any status other than 1 hides the button.
            pay.setVisibility(View.GONE);
        }
        pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener acts only when the label is "去支付". A button left visible with no
                // text, for an order status outside the switch, does nothing when clicked.
                if (pay.getText().equals("去支付")) {
                    zhifu();
                }
            }
        });
    }

    /**
     * 支付
     */
    private void zhifu() {
        // Logs the registration's string form at debug level.
        Log.d("-------------------------------------", reg.toString());
        String m = makeStyle(DemoActivity.class, 0, "预约挂号", "back", "返回", null, null);
        // The payment screen receives the whole original response as a string, not the parsed
        // RegisterData.
        openActivity(m, registerdata.toString());
    }

    @Override
    public void onRightClicked() {
        // The cancel request wraps the registration JSON with hid added, under request type 1028.
        JSONObject jq = new JSONObject();
        JsonUtils.put(jq, "request_type", 1028);
        JSONObject json = reg.toJson();
        JsonUtils.put(json, "hid", hospId);
        JsonUtils.put(jq, "request_entity", json);
        CloudUtils.sendRequests(mThis, true, jq, new JsonResultHandler() {
            @Override
            protected void onSuccess(int statusCode, JSONObject json) {
                // On success a cancellation-success message is shown and the screen closes.
                MessageUtils.showMessage(mThis, "取消预约成功！");
                finish();
            }

            @Override
            protected void onFailure(int statusCode, JSONObject json) {
                // On failure the server's "msg" field is shown and the screen stays open.
                MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
            }
        });

    }

}
