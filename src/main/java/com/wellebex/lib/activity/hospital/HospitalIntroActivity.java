/*
 * Fills a hospital profile screen from the JSON text held under "data" and wires up its buttons.
 * renderContentView looks up every view, parses that text once, and shows name with level, logo,
 * address, transit, phones, website, email and description. It hides each optional section whose
 * value is null or empty. The logo, guide, floor and nearby buttons each open another screen with
 * part of that JSON: the logo object, the location object, or a server response merged with the
 * floor-plan object. Everything runs in one try block, so an exception stops the remaining setup
 * and is only printed.
 */
package com.wellebex.lib.activity.hospital;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medutilities.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalIntroActivity extends BaseActivity {
    private ImageView imgHead;
    private LinearLayout lytBus, lytBusList, lytTel, lytTelList,
            lytUrl, lytEmail, lytIntro;
    private TextView txtAddress, txtName, txtUrl, txtEmail, txtIntro;
    private Button btnGuide, btnFloor, btnAround;
    /**
     * Logo object kept for the image's click listener; it stays null when parsing fails or there
     * is no logo, and a tap then does nothing.
     */
    private JSONObject jsonImage;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject data) {
        addMainView(R.layout.activity_hospital_intro);
        lytBus = (LinearLayout) findViewById(R.id.hospital_intro_bus_layout);
        lytBusList = (LinearLayout) findViewById(R.id.hospital_intro_bus_list_layout);
        lytTel = (LinearLayout) findViewById(R.id.hospital_intro_tel_layout);
        lytTelList = (LinearLayout) findViewById(R.id.hospital_intro_tel_list_layout);
        lytUrl = (LinearLayout) findViewById(R.id.hospital_intro_url_layout);
        lytEmail = (LinearLayout) findViewById(R.id.hospital_intro_email_layout);
        lytIntro = (LinearLayout) findViewById(R.id.hospital_intro_intro_layout);
        imgHead = (ImageView) findViewById(R.id.hospital_intro_head_image);
        txtName = (TextView) findViewById(R.id.hospital_intro_name_text);
        txtAddress = (TextView) findViewById(R.id.hospital_intro_address_text);
        txtUrl = (TextView) findViewById(R.id.hospital_intro_url_text);
        txtEmail = (TextView) findViewById(R.id.hospital_intro_email_text);
        txtIntro = (TextView) findViewById(R.id.hospital_intro_intro_text);
        btnGuide = (Button) findViewById(R.id.hospital_intro_guide_button);
        btnFloor = (Button) findViewById(R.id.hospital_intro_floor_button);
        btnAround = (Button) findViewById(R.id.hospital_intro_around_button);

        // Registered before parsing, so it reads jsonImage at tap time rather than capturing a
        // value now.
        imgHead.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View view) {
                if (jsonImage != null) {
                    openActivity(makeStyle(HosptialFloorActivity.class, mModuleType, "医院介绍", "back", "返回", null, null), jsonImage.toString());
                }
            }
        });

        try {
            // The payload nests JSON text, not an object, under "data", so it is parsed a second
            // time here; a missing or malformed value throws and skips everything below.
            String strData = JsonUtils.getStr(data, "data");
            JSONObject json = new JSONObject(strData);

            String strName = JsonUtils.getStr(json, "name");
            String strLevel = JsonUtils.getStr(json, "nature");
            // The level goes in full-width brackets after the name, e.g. name A with nature B
            // shows as A（B）.
            txtName.setText(strName + "（" + strLevel + "）");

            jsonImage = JsonUtils.getJson(json, "logo");
            if (jsonImage != null) {
                String logoUrl = JsonUtils.getStr(jsonImage, "url");
                // RGB_565 uses two bytes per pixel instead of four, and with both caches off the
                // logo is downloaded again on every visit.
                ImageLoader.getInstance().displayImage(logoUrl, imgHead, new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(false).cacheOnDisk(false)
                        .build());
            }

            String strAddress = JsonUtils.getStr(json, "address");
            // Unlike the other fields, an empty address is neither hidden nor cleared; the text
            // view keeps whatever the layout gives it.
            if (strAddress != null && strAddress.length() > 0) {
                txtAddress.setText("地址：" + strAddress);
            }

            String strBus = JsonUtils.getStr(json, "traffic");
            if (strBus != null && strBus.length() > 0) {
                lytBus.setVisibility(View.VISIBLE);
                // 26 px right margin; the whole traffic string goes into a single added text view.
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 26, 0);
                TextView txtBus = new TextView(this);
                txtBus.setPadding(3, 5, 3, 5);
                txtBus.setTextSize(16);
                txtBus.setTextColor(getResources().getColor(R.color.dark_text));
                txtBus.setText(strBus);
                lytBusList.addView(txtBus, lp);
            } else {
                lytBus.setVisibility(View.GONE);
            }

            String strTel = JsonUtils.getStr(json, "phone");
            if (strTel != null && strTel.length() > 0) {
                lytTel.setVisibility(View.VISIBLE);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 26, 0);
                // Each comma-separated number gets its own auto-linked view so each can be tapped
                // on its own; "123,456" yields two views, and spaces around a comma are kept.
                String[] telArray = strTel.split(",");
                for (int i = 0; i < telArray.length; i++) {
                    TextView txtTel = new TextView(this);
                    txtTel.setTextSize(16);
                    txtTel.setPadding(5, 5, 5, 5);
                    txtTel.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                    txtTel.setText(telArray[i]);
                    lytTelList.addView(txtTel, lp);
                }
            } else {
                lytTel.setVisibility(View.GONE);
            }

            String strUrl = JsonUtils.getStr(json, "url");
            if (strUrl != null && strUrl.length() > 0) {
                lytUrl.setVisibility(View.VISIBLE);
                txtUrl.setText(strUrl);
            } else {
                lytUrl.setVisibility(View.GONE);
            }

            String strEmail = JsonUtils.getStr(json, "email");
            if (strEmail != null && strEmail.length() > 0) {
                lytEmail.setVisibility(View.VISIBLE);
                txtEmail.setText(strEmail);
            } else {
                lytEmail.setVisibility(View.GONE);
            }
            
            String strIntro = JsonUtils.getStr(json, "description");
            if (strIntro != null && strIntro.length() > 0) {
            	lytIntro.setVisibility(View.VISIBLE);
            	txtIntro.setText(strIntro);
            } else {
            	lytIntro.setVisibility(View.GONE);
            }

            // Without a location the guide button gets no listener, and the notice is shown once
            // here.
            final JSONObject jsonLocation = JsonUtils.getJson(json, "location");
            if (jsonLocation == null) {
                MessageUtils.showMessage(mThis, "医院没有位置信息！");
            } else {
                btnGuide.setOnClickListener(new OnClickEffectiveListener() {

                    @Override
                    public void onClickEffective(View view) {
                        // Writes the hospital name into the shared location object on each tap;
                        // the nearby-merchants listener passes this same object, so after a guide
                        // tap it also carries hosName.
                        JsonUtils.put(jsonLocation, "hosName", strName);
                        openActivity(makeStyle(HospitalGuideActivity.class, mModuleType, "医院地图导航", "back", "返回", null, null), jsonLocation.toString());
                    }
                });
            }

            // May be null; org.json's put with a null value removes the key, so the floors screen
            // then receives no "planegraph" and its right button shows its notice.
            final JSONObject jsonFloor = JsonUtils.getJson(json, "planegraph");
            btnFloor.setOnClickListener(new OnClickEffectiveListener() {

                @Override
                public void onClickEffective(View view) {
                    try {
                        JSONObject jsonReq = new JSONObject();
                        // Fixed request and operation codes, sent anew on every tap; the response
                        // is what HospitalFloorsActivity later parses as its department list.
                        jsonReq.put("request_type", 770);
                        jsonReq.put("operation_type", 3);

                        CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

                            @Override
                            protected void onSuccess(int code, JSONObject data) {
                                // 把楼层平面图一并放入返回数据传给科室导航页
                                try {
                                    data.put("planegraph", jsonFloor);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The response, with the plan added, is passed as text to
                                // HospitalFloorsActivity, whose fillData reads both the
                                // departments and "planegraph" from it.
                                mThis.openActivity(
                                        mThis.makeStyle(
                                                HospitalFloorsActivity.class,
                                                3,
                                                "医院科室导航",
                                                "back",
                                                "返回",
                                                null,
                                                "楼层导航"),
                                        data.toString());
                            }

                            @Override
                            protected void onFailure(int errcode, JSONObject data) {
                                // Shows the server's "msg" text, and no screen is opened.
                                MessageUtils.showMessage(mThis, JsonUtils.getStr(data, "msg"));
                            }
                        });
                    } catch (Exception e) {
                        // Failures while building or sending the request are only printed, so the
                        // tap has no visible effect.
                        e.printStackTrace();
                    }
                }
            });
            // Same rule as the guide button: without a location the nearby-merchants button gets
            // no listener, and the notice above is not shown twice.
            if (jsonLocation != null) {
                btnAround.setOnClickListener(new OnClickEffectiveListener() {

                    @Override
                    public void onClickEffective(View view) {
                        openActivity(makeStyle(HospitalAroundActivity.class, mModuleType, "周边商户", "back", "返回", null, null), jsonLocation.toString());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
