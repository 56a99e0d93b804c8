/*
 * Shows a doctor's profile header and, depending on the doctor_mode app setting, either a grid of
 * booking slots or a notice with a call button. renderContentView parses the data string of the
 * launch JSON and fills mDoctor through setDoctorTitle. In table mode it groups the schedule
 * entries into schlist, with one row per date and one column per shift, and the anonymous
 * TableAdapter reads that grid to draw and enable cells. Tapping a slot that still has places
 * sends a request; on success it opens RegistrationActivity with the reply extended by the doctor
 * and the slot. In the other mode checkPhone asks the server for a number, and the submit button
 * dials it.
 */
package com.wellebex.lib.activity.gh;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.lib.adapter.TableAdapter;
import com.wellebex.lib.fragment.FlagImageView;
import com.wellebex.lib.fragment.TableFragment;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.object.ScheduleDataNew;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegDoctorSch extends BaseActivity {

    /**
     * Passed to setDoctorTitle; while it stays false the specialty label is never filled in.
     */
    boolean isShowGood_At = false;
    protected TableFragment mTable;
    protected DoctorData mDoctor;
    private String hospId;
    /**
     * Row labels of the table, one per distinct schedule date with its weekday appended; row i
     * here matches row i of schlist.
     */
    private List<String> datelist = new ArrayList<String>();
    private Set set;
    /**
     * Column headers: index 0 is the date column and 1 to 4 are the shifts (morning, midday,
     * afternoon, evening). Its length fixes both the table's column count and the width of
     * schlist.
     */
    String[] title = new String[]{"排班", "上午", "午间", "下午", "晚间"};
    /**
     * Written by the adapter's isCellEnable as a side effect: true when the last checked slot
     * still has places, false when it is full.
     */
    boolean isCellEnable;
    /**
     * Slot grid indexed [row][column]. Column 0 is never filled, and a null entry means the doctor
     * has no slot in that shift on that date.
     */
    ScheduleDataNew[][] schlist;
    private PopupWindow mPop;
    private TextView mTvKnown;
    private TextView mTvSubmit;

    /**
     * Sends request type 778. Only when the reply has type 1 and a non-empty tel does it show the
     * submit button and keep the number in its tag, where the button's click listener reads it;
     * any other reply leaves the button as it was.
     */
    void checkPhone() {
        try {
            JSONObject jsonReq = new JSONObject();
            jsonReq.put("request_type", 778);
            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    try {
                        int type = JsonUtils.getInt(json, "type");
                        if (1 == type) {
                            String strNumber = JsonUtils.getStr(json, "tel");
                            if (!TextUtils.isEmpty(strNumber)) {
                                mTvSubmit.setVisibility(View.VISIBLE);
                                mTvSubmit.setTag(strNumber);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every callback of this adapter reads datelist and the given grid, so both must be filled
     * before it is set. The grid must be datelist.size() rows by title.length columns, or the
     * array lookups throw.
     */
    TableAdapter getTableAdapter(final ScheduleDataNew[][] schlist) {
        return new TableAdapter() {

            @Override
            public int getColumns() {
                return title.length;
            }

            @Override
            public CharSequence getTitle(int column) {
                return column >= 0 && column < getColumns() ? title[column] : null;
            }

            @Override
            public int getRows() {
                return datelist.size();
            }

            @Override
            public CharSequence getValue(int row, int column) {
                // Column 0 shows the date label; columns 1 to 4 show the slot's totals, or stay
                // null when there is no slot.
                CharSequence ret = null;
                switch (column) {
                    case 0:
                        ret = datelist.get(row);
                        break;
                    case 1:
                        ScheduleDataNew d1 = schlist[row][1];
                        if (d1 != null) {
                            if (d1.getRemainNo() > 0) {

                                // Example: getResNo 20 and getRemainNo 5 give 总20余5 (20 in total,
                                // 5 left). Each branch also switches mTable's shared cell style to
                                // the open or the full background, so the style left in place is
                                // that of the last cell read.
                                ret = "总" + d1.getResNo() + "余"
                                        + d1.getRemainNo();
                                mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);

                            } else {
                                // A slot with 0 or fewer places left shows 已满 (full) on the off
                                // background.
                                ret = "已满";
                                mTable.setCellTextStyle(R.drawable.cell_bg_off, Color.WHITE);
                            }
                        }
                        break;
                    case 2:
                        ScheduleDataNew d2 = schlist[row][2];
                        if (d2 != null) {
                            if (d2.getRemainNo() > 0) {
                                ret = "总" + d2.getResNo() + "余"
                                        + d2.getRemainNo();
                                mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);
                            } else {
                                ret = "已满";
                                mTable.setCellTextStyle(R.drawable.cell_bg_off, Color.WHITE);
                            }
                        }
                        break;
                    case 3:
                        ScheduleDataNew d3 = schlist[row][3];
                        if (d3 != null) {
                            if (d3.getRemainNo() > 0) {
                                ret = "总" + d3.getResNo() + "余"
                                        + d3.getRemainNo();
                                mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);
                            } else {
                                ret = "已满";
                                mTable.setCellTextStyle(R.drawable.cell_bg_off, Color.WHITE);
                            }
                        }
                        break;
                    case 4:
                        ScheduleDataNew d4 = schlist[row][4];
                        if (d4 != null) {
                            if (d4.getRemainNo() > 0) {
                                ret = "总" + d4.getResNo() + "余"
                                        + d4.getRemainNo();
                                mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);
                            } else {
                                ret = "已满";
                                mTable.setCellTextStyle(R.drawable.cell_bg_off, Color.WHITE);
                            }
                        }
                        break;
                }
                // Every non-null value is shrunk to 0.8 of the normal text size; null passes
                // through for empty cells.
                if (ret != null) {
                    SpannableString e = new SpannableString(ret);
                    e.setSpan(new RelativeSizeSpan(0.8f), 0, ret.length(),
                            Spanned.SPAN_MARK_MARK);
                    ret = e;
                }
                return ret;
            }

            @Override
            public int getColumnHighlight(int column) {
                // Only the date column gets a background colour; 0 leaves the other columns
                // unhighlighted.
                return column == 0 ? getResources().getColor(
                        R.color.mui_leftdrawer_bg) : 0;
            }

            @Override
            public int getRowHighlight(int row) {
                // Only index -1, which no data row has, gets the blue line colour.
                return row == -1 ? getResources().getColor(
                        R.color.mui_module_blueline) : 0;
            }

            @Override
            public boolean isCellEnable(int row, int column) {
                // A cell is enabled whenever a slot exists, even a full one, so the click listener
                // checks the places again. Column 0 and empty shifts are disabled.
                if (schlist[row][column] != null) {
                    if (schlist[row][column].getRemainNo() > 0)
                        isCellEnable = true;
                    else
                        isCellEnable = false;
                    return true;
                }
                return false;
            }

            @Override
            public void setbackground() {
            }
        };
    }

    /**
     * Decides whether setDoctorTitle draws the follow button; here it answers false, and a
     * subclass can override it because it is protected.
     */
    protected boolean needFavour() {
        return false;
    }

    @Override
    protected void clickRightButton(View v) {
        // Signed-out users are sent to sign in instead. Signed-in users toggle the follow state
        // with request 1036 to remove it or 1035 to add it, and both requests carry the doctor's
        // JSON.
        if (UserManager.isSignin(this)) {
            if (this.mDoctor.isStored()) {
                JSONObject jsonReq = new JSONObject();
                try {
                    jsonReq.put("request_type", 1036);
                    jsonReq.put("request_entity", this.mDoctor.toJson());
                    CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                        @Override
                        protected void onFailure(int statusCode, JSONObject json) {
                            MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                        }

                        @Override
                        protected void onSuccess(int statusCode, JSONObject json) {
                            MessageUtils.showMessage(mThis, "取消关注成功！");
                            // Local state and the button label change only after the server
                            // confirms, so a failed request leaves the doctor as it was.
                            mDoctor.setStored(false);
                            setRightButton("", "关注");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                JSONObject jsonReq = new JSONObject();
                try {
                    jsonReq.put("request_type", 1035);
                    jsonReq.put("request_entity", this.mDoctor.toJson());
                    CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
                        @Override
                        protected void onFailure(int statusCode, JSONObject json) {
                            MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                        }

                        @Override
                        protected void onSuccess(int statusCode, JSONObject json) {
                            MessageUtils.showMessage(mThis, "添加关注成功！");
                            setRightButton("", "取消关注");
                            mDoctor.setStored(true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else
            CloudUtils.gotoSignin(mThis);
    }

    /**
     * Fills the header from data, which is either the doctor object itself or a wrapper holding it
     * under doc, and replaces mDoctor with it; null data changes nothing. Every view but the
     * register button is null-checked, so layouts lacking them still work.
     */
    void setDoctorTitle(JSONObject data, boolean isShowGood_at) {

        if (data != null) {
            final JSONObject object = data.has("doc") ? JsonUtils.getJson(data, "doc") : data;
            mDoctor = new DoctorData(object);

            // A doctor with expert 0 loses the register button; this view is not null-checked, so
            // the layout must contain btn_reg_doc.
            if (mDoctor.getExpert() == 0) {
                Button btn_reg = (Button) this.findViewById(R.id.btn_reg_doc);
                btn_reg.setVisibility(View.GONE);

            }
            FlagImageView avatar = this.findViewById(R.id.avatar);
            if (avatar != null){
                // The avatar's flag mirrors the same expert test.
                avatar.setFlag(mDoctor.getExpert() != 0);
                ImageUtils.loadImage(mThis, mDoctor.getImage(), 5, avatar);
            }
            TextView vLabel = (TextView) this.findViewById(R.id.cate_name);
            if (vLabel != null && mDoctor.getName() != null)
                vLabel.setText(mDoctor.getName());
            vLabel = (TextView) this.findViewById(R.id.cate_doc_name);
            if (vLabel != null && mDoctor.getTitle() != null)
                vLabel.setText(mDoctor.getTitle());
            vLabel = (TextView) this.findViewById(R.id.cate_doc_skill);
            if (vLabel != null && mDoctor.getGoogAt() != null && isShowGood_at)
                vLabel.setText("擅长：" + mDoctor.getGoogAt());
            vLabel = (TextView) this.findViewById(R.id.hos_name);
            if (vLabel != null && mDoctor.getDepName() != null)
                vLabel.setText(mDoctor.getDepName());

            vLabel = (TextView) this.findViewById(R.id.cate_doc_money);

            if(vLabel != null){
                // The price is spliced into the label's existing layout text: the first run of
                // digits becomes ￥ plus the cost, so a text 费用0元 with cost 15 turns into 费用￥15元.
                // Only that part is then coloured red and enlarged 1.2 times. The layout text must
                // contain a digit for the price to be placed.
                Pattern p = Pattern.compile("\\d+");
                String money = "￥"+mDoctor.getCost();
                String replaceWith = p.matcher(vLabel.getText().toString()).replaceFirst(money);

                SpannableString ss = new SpannableString(replaceWith);
                int index = replaceWith.indexOf(money);
                int length = money.length();
                ss.setSpan(new ForegroundColorSpan(Color.RED), index ,index + length , Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(1.2f), index ,index + length , Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                vLabel.setText(ss);
            }

            // A local view, separate from the mTvKnown field, which the doctor_mode branch of
            // renderContentView points at another view.
            TextView mTvKnown = (TextView) this.findViewById(R.id.reg_txt_to_reg_notice);
            if (mTvKnown != null) {
                // LinkMovementMethod routes taps to the ClickableSpan set below; without it the
                // link text would not react.
                mTvKnown.setMovementMethod(LinkMovementMethod.getInstance());
                String txt = "挂号前请仔细阅读《预约须知》";
                SpannableString ss = new SpannableString(txt);
                // Text before 《 is greyed out, and the part from 《 to the end is a link that opens
                // the booking notice screen.
                ss.setSpan(new ForegroundColorSpan(0x55000000), 0, txt.indexOf('《'), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ClickableSpan() {
                               @Override
                               public void onClick(View widget) {
                                   openActivity(makeStyle(HospitalRegisterIntroActivity.class, 0, "预约须知", "back", "返回", null, null), null);
                               }
                           }, txt.indexOf('《'), ss.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mTvKnown.setText(ss);
            }

            // The follow button is only drawn when needFavour is true. Its label comes from the
            // doctor's stored flag, which clickRightButton later flips.
            if (needFavour())
                setRightButton(null, mDoctor.isStored() ? "取消关注" : "关注");
        }

    }

    /**
     * Builds the screen from json, whose data field holds the whole payload as a JSON string. If
     * that string fails to parse, data stays null and is passed on as null.
     */
    @Override
    public void renderContentView(Bundle bundle, JSONObject json) {
        addMainView(R.layout.reg_date);

        JSONObject data = null;
        try {
            data = new JSONObject(json.getString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 加载数据
        mTable = (TableFragment) getSupportFragmentManager().findFragmentById(R.id.date_frag);
        mTable.setBorderStyle(2, 0);
        mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);

        hospId = JsonUtils.getStr(data, "hid");

        // Any doctor_mode value other than 1 builds the slot table; 1 shows the notice layer and
        // the phone button instead.
        if (AppConfig.versionParamInteger(this, "doctor_mode") != 1) {

        List<ScheduleDataNew> datas = ScheduleDataNew.parseToList(data);
        set = new HashSet();
        String week = null;

        // Each entry's weekType 1 to 7 (Monday to Sunday) becomes a weekday name appended to its
        // date, so entries sharing a date produce the same key. A non-numeric weekType makes
        // parseInt throw out of this method.
        for (int i = 0; i < datas.size(); i++) {
            String weekType = datas.get(i).getWeekType();
            switch (Integer.parseInt(weekType)) {
                case 1:
                    week = "星期一";
                    break;
                case 2:
                    week = "星期二";
                    break;
                case 3:
                    week = "星期三";
                    break;
                case 4:
                    week = "星期四";
                    break;
                case 5:
                    week = "星期五";
                    break;
                case 6:
                    week = "星期六";
                    break;
                case 7:
                    week = "星期日";
                    break;
            }

            set.add(datas.get(i).getSchDate() + week);
        }
        // Each row is one distinct date-plus-weekday string, because duplicates collapse in the
        // set. The strings start with the yyyy-MM-dd date, so sorting them puts the days in order.
        datelist.addAll(set);
        Collections.sort(datelist);

        // Creates a datelist.size() by 5 grid of nulls; for example, three dates give a 3×5 array.
        int[] dims = {datelist.size(), title.length};
        schlist = (ScheduleDataNew[][]) Array.newInstance(ScheduleDataNew.class,
                dims);

        // Each entry goes into every row whose first 10 characters match its date, in the column
        // for its shift. If two entries share a date and a shift the later one wins, and shift
        // codes other than 1, 2, 4 and 12 are dropped.
        for (int j = 0; j < datelist.size(); j++) {

            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).getSchDate()
                        .equals(datelist.get(j).substring(0, 10))) {
                    String dayType = datas.get(i).getDayType();

                    // day type codes map to the table's shift columns
                    switch (Integer.parseInt(dayType)) {

                        // Code 1 goes to morning (column 1), 12 to midday (column 2), 2 to
                        // afternoon (column 3) and 4 to evening (column 4), so code 12 sits before
                        // code 2.
                        case 1:
                            schlist[j][1] = datas.get(i);
                            break;
                        case 2:
                            schlist[j][3] = datas.get(i);
                            break;
                        case 12:
                            schlist[j][2] = datas.get(i);
                            break;
                        case 4:
                            schlist[j][4] = datas.get(i);
                            break;

                    }

                }

            }
        }


        // The adapter is set only after schlist is complete, because its callbacks read the grid
        // directly.
        setDoctorTitle(data, isShowGood_At);

        mTable.setTableAdapter(getTableAdapter(schlist));


        mTable.setOnCellClickListener(new TableFragment.OnCellClickListener() {
            @Override
            public void onCellClick(View v, final int row, final int column) {
                // The adapter still enables full slots, so only a slot with places left starts
                // booking. Row and column are final so that the reply handler reads the same slot.
                if (schlist[row][column].getRemainNo() > 0) {

                    try {
                        JSONObject jsonReq = new JSONObject();
                        jsonReq.put("request_type", 1029);
                        // Request 1029 is sent with only its type, and its reply becomes the
                        // payload handed to RegistrationActivity.
                        CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

                            @Override
                            protected void onSuccess(int statusCode, JSONObject json) {
                                // The reply is extended in place with did, a schedule object, the
                                // hospital id and finally the doctor JSON under doc, and the
                                // result is passed on as a string. The schedule object holds the
                                // slot's id, date, weekday name, raw shift code and cost.
                                JsonUtils.put(json, "did", mDoctor.getID());
                                JSONObject scheduleJson = new JSONObject();
                                JsonUtils.put(scheduleJson, "id",
                                        schlist[row][column].getSchId());
                                JsonUtils.put(scheduleJson, "date",
                                        schlist[row][column].getSchDate());
                                String week = null;
                                String weekType = schlist[row][column].getWeekType();
                                // Same weekday mapping as in the row labels; a code outside 1 to 7
                                // leaves day null.
                                switch (Integer.parseInt(weekType)) {
                                    case 1:
                                        week = "星期一";
                                        break;
                                    case 2:
                                        week = "星期二";
                                        break;
                                    case 3:
                                        week = "星期三";
                                        break;
                                    case 4:
                                        week = "星期四";
                                        break;
                                    case 5:
                                        week = "星期五";
                                        break;
                                    case 6:
                                        week = "星期六";
                                        break;
                                    case 7:
                                        week = "星期日";
                                        break;
                                }
                                JsonUtils.put(scheduleJson, "day", week);
                                JsonUtils.put(scheduleJson, "shift",
                                        schlist[row][column].getDayType());
                                JsonUtils.put(scheduleJson, "cost",
                                        schlist[row][column].getCost());
                                JsonUtils.put(json, "schedule",
                                        scheduleJson);
                                JsonUtils.put(json, "hid", mDoctor.getHosId());
                                JsonUtils.put(json, "hid", mDoctor.getHosId());

                                openActivity(makeStyle(RegistrationActivity.class, 0, "预约挂号", "back", "返回", null, "首页"),
                                        JsonUtils.put(json, "doc", mDoctor.toJson()).toString());
                            }

                            @Override
                            protected void onFailure(int statusCode, JSONObject json) {
                                MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        } else {
            // In this mode booking goes by phone. The header is still filled, the notice layer is
            // shown, the table fragment gets a not-visible hint, and the notice text is cleared
            // and hidden.
            setDoctorTitle(data, isShowGood_At);

            View view = findViewById(R.id.reg_notice_layer);
            view.setVisibility(View.VISIBLE);

            mTable.setUserVisibleHint(false);

            mTvKnown = (TextView) this.findViewById(R.id.txt_to_reg_notice);
            mTvKnown.setText(null);
            mTvKnown.setVisibility(View.GONE);

            // The button must be assigned before checkPhone runs, because checkPhone's reply
            // handler shows it and stores the number in its tag.
            mTvSubmit = (TextView) this.findViewById(R.id.btn_ensure_register);
            checkPhone();
            mTvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag stays null until checkPhone succeeds, so taps before then do
                    // nothing.
                    String n = (String) v.getTag();
                    if (n != null) {
                        // ACTION_CALL dials at once instead of opening the dialer, and it needs
                        // the CALL_PHONE permission. Until the user grants it, a tap asks for it.
                        if (ContextCompat.checkSelfPermission(mThis, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(mThis, new String[]{Manifest.permission.CALL_PHONE}, 0);
                            return;
                        }
                        // The stored number is dialled through a tel: URI.
                        Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + n));
                        startActivity(phoneIntent);
                    }
                }
            });
        }
    }

}
