/*
 * Shows the details of one appointment registration returned as JSON. fillData wraps the response
 * in a RegisterData, setValue writes its fields into the views that initView bound, and
 * loadMaskCard loads a per-registration PNG from the hospital server into imgCode. initView must
 * run before fillData, or every view field is still null when it is written. The views are filled
 * only for module types -1, 0 and 1; for other types only the credence text is set.
 */
package com.wellebex.lib.activity.gh;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.object.RegisterData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONObject;

public class RegisterDetailActivity extends BaseActivity2 {
    protected TextView reg_hos_name;
    protected RelativeLayout lytDoctor;
    protected RelativeLayout lytDoctor2;
    protected TextView textName;
    protected TextView textName2;
    protected TextView textCredence;
    protected TextView textTime;
    protected TextView textPhone;
    protected TextView textPhone2;
    protected TextView textCard;
    protected TextView textCard2;
    protected TextView textSex;
    protected TextView textSex2;
    protected TextView textDepartment;
    protected TextView textDepartment2;
    protected TextView textDoctor;
    protected TextView textDoctor2;
    protected TextView textStatus;
    protected TextView textStatus2;
    protected TextView textXdTime;
    protected ImageView imgCode;
    TextView reg_pay_text;
    TextView reg_service_pay_text;
    TextView reg_money;
    TextView reg_pay_status_text;

    @Override
    protected void fillData(JSONObject response) {
        // A new RegisterData is built on every call. setValue runs before loadMaskCard, and both
        // read views bound in initView.
        RegisterData reg = new RegisterData(response);
        setValue(reg, mModuleType);
        loadMaskCard(reg);

    }

    @Override
    protected void initView() {
        // The layout has to be added first, because each findViewById below looks up its view in
        // this layout.
        addMainView(R.layout.activity_reg_detail);
        reg_pay_text = (TextView) findViewById(R.id.reg_pay_text);
        reg_money = (TextView) findViewById(R.id.reg_money);
        reg_service_pay_text = (TextView) findViewById(R.id.reg_service_pay_text);
        reg_pay_status_text = (TextView) findViewById(R.id.reg_pay_status_text);
        reg_hos_name = (TextView) findViewById(R.id.reg_hos_name);
        textCredence = (TextView) findViewById(R.id.reg_detail_credence_text);
        textTime = (TextView) findViewById(R.id.reg_detail_time_text);
        imgCode = (ImageView) findViewById(R.id.reg_detail_image_view);

        textName = (TextView) findViewById(R.id.reg_detail_name_text);
        textPhone = (TextView) findViewById(R.id.reg_detail_phone_text);
        textCard = (TextView) findViewById(R.id.reg_detail_card_text);
        textSex = (TextView) findViewById(R.id.reg_detail_sex_text);
        textDoctor = (TextView) findViewById(R.id.reg_detail_dr_name_text);
        textDepartment = (TextView) findViewById(R.id.reg_detail_dep_name_text);
        lytDoctor = (RelativeLayout) findViewById(R.id.reg_detail_doctor_layout);

        // These views have ids without the _text suffix. The subclass hides textSex2 together with
        // textSex when no sex is present.
        textName2 = (TextView) findViewById(R.id.reg_detail_name);
        textPhone2 = (TextView) findViewById(R.id.reg_detail_phone);
        textCard2 = (TextView) findViewById(R.id.reg_detail_card);
        textSex2 = (TextView) findViewById(R.id.reg_detail_sex);
        textDoctor2 = (TextView) findViewById(R.id.reg_detail_dr_name);
        textDepartment2 = (TextView) findViewById(R.id.reg_detail_dep_name);
        textStatus2 = (TextView) findViewById(R.id.reg_detail_status);
        textStatus = (TextView) findViewById(R.id.reg_detail_status_text);
        textXdTime = (TextView) findViewById(R.id.reg_xd_time_text);
    }

    protected void loadMaskCard(RegisterData reg) {
        // The image URL joins the server base, the API prefix for "hos", the hospital ID and the
        // registration ID.
        String base = UrlConfig.getHospitalServerUrl(mThis);
        String api = UrlConfig.getApiUrl(mThis, "hos");
        String hid = AppConfig.getHospitalID(mThis);
        // With base B, api A, hid H and registration ID R the result is
        // "BA/hospitals/H/my/regs/R/password.png". String.valueOf turns a null base into the text
        // "null".
        String Url = new StringBuilder(String.valueOf(base)).append(api).append("/hospitals/").append(hid).append("/my/regs/")
                .append(reg.getID()).append("/password.png").toString();
        // Memory and disk caching are both off, so every call downloads the image again. RGB_565
        // stores 2 bytes per pixel, and EXACTLY decodes the image scaled to the target view size.
        ImageLoader.getInstance().displayImage(Url, imgCode,
                new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                        .cacheInMemory(false).cacheOnDisk(false).build());
    }

    private void setValue(RegisterData reg, int moduleType) {
        // The display time is built from the date plus either the explicit time or the weekday and
        // shift. It is used only inside the module-type branch below.
        String strTime = reg.getTime();
        if (TextUtils.isEmpty(strTime)) {
            // With date D, day W and shift 1 this gives "D W 上午" (morning), and shift 2 gives
            // afternoon. Any other shift leaves "D W " with a trailing space.
            strTime = new StringBuilder().append(reg.getDate()).append(' ').append(reg.getDay()).append(" ").toString();
            switch (reg.getShift()) {
                case 1:
                    strTime += "上午";
                    break;
                case 2:
                    strTime += "下午";
                    break;
            }
        } else {
            // With date D and time T the result is "D T".
            strTime = new StringBuilder().append(reg.getDate()).append(' ').append(strTime).toString();
        }
        // A null password shows as an empty string. This runs for every module type.
        textCredence.setText(reg.getPassword() == null ? "" : reg.getPassword());
        String drName = "";
        String status = "";
        // Cases -1, 0 and 1 share one branch. Any other module type writes nothing further.
        switch (moduleType) {
            case -1:
            case 0:
            case 1:
                reg_hos_name.setText(reg.getHospName());
                textName.setText(reg.getName());
                String drTitle = reg.getDrTitle();
                // The title is appended after a space only when it is non-null. Otherwise the
                // doctor's name alone is shown.
                if (drTitle != null) {
                    drName = new StringBuilder().append(reg.getDrName()).append(' ').append(drTitle).toString();
                } else {
                    drName = reg.getDrName();
                }
                textPhone.setText(reg.getPhone());
                textCard.setText(reg.getCard());
                textSex.setText(reg.getSex());
                textDepartment.setText(reg.getDepName());
                textDoctor.setText(drName);
                int i = reg.getStatus();
                // A status code not listed here, such as 0, leaves status as "" and shows an empty
                // label.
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
                // Codes 4 and 6 show the same refunding label. Any unlisted code shows an empty
                // string.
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

                textTime.setText(strTime);
                textStatus.setText(status);
                reg_pay_status_text.setText(order_status);
                // The service fee and cost are shown as the raw strings from RegisterData, without
                // the "元" formatting the subclass adds.
                reg_service_pay_text.setText(reg.getService_fee());
                reg_money.setText(reg.getCost());
                textXdTime.setText(reg.getXdTime());
                // The registration-fee view is cleared here, and the subclass fills it with a
                // formatted value.
                reg_pay_text.setText("");
                break;
            default:
                break;
        }

    }
}
