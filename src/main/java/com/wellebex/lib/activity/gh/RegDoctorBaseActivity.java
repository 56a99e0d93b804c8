/*
 * Builds a doctor registration screen from the launch JSON, whose "data" field is parsed in
 * renderContentView and used to fill a doctor header through setDoctorTitle. The "doctor_mode"
 * config parameter then picks one of two layouts. In mode 1 the schedule table is hidden, a notice
 * layer is shown, and checkPhone fetches a phone number that a call button dials. Otherwise
 * getTableAdapter lays the schedule list out as a grid of four entries per day, and tapping a cell
 * with remaining slots fetches a server reply, adds the doctor and the chosen schedule to it, and
 * opens RegistrationActivity. The table, the adapter and the click handler share mTable and
 * mDoctor.
 */
package com.wellebex.lib.activity.gh;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.lib.adapter.TableAdapter;
import com.wellebex.lib.fragment.FlagImageView;
import com.wellebex.lib.fragment.TableFragment;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生挂号
 */
public class RegDoctorBaseActivity extends BaseActivity {
    /**
     * Schedule table fragment looked up in renderContentView; getValue changes its cell style
     * while producing each cell's text.
     */
    protected TableFragment mTable;
    /**
     * Built from the parsed JSON in setDoctorTitle; the cell click handler later reads its ID,
     * hospital ID and JSON form.
     */
    protected DoctorData mDoctor;
    /**
     * Filled from the "hid" field of the parsed data in renderContentView.
     */
    private String hospId;

    /**
     * mTvKnown is assigned and hidden in mode 1, while setDoctorTitle declares a local of the same
     * name. mTvSubmit is the call button, and its tag holds the phone number.
     */
    private TextView mTvKnown, mTvSubmit;
    private PopupWindow mPop;
    /**
     * Written by isCellEnable(): true when the last checked cell had remaining slots, false when
     * it had none.
     */
    boolean isCellEnable;

    /**
     * Passed to setDoctorTitle as the flag for the skill label; while it is false that label's
     * text is not set.
     */
    boolean isShowGood_At = false;

    /**
     * Asks the server for a phone number. When the reply has type 1 and a non-empty tel, the call
     * button is made visible and the number is stored as its tag, which the click listener reads.
     * mTvSubmit must be assigned before this runs, because the success callback writes to it. A
     * failure shows the server's msg.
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
     * Each day takes four consecutive list entries, so row r covers indices r*4 to r*4+3. Columns
     * 1 to 4 map to offsets 0, 2, 1 and 3. The per-column checks in getValue expect shift 1 at
     * offset 0, 2 at offset 1, 12 at offset 2 and 4 at offset 3.
     */
    TableAdapter getTableAdapter(final List<ScheduleData> data) {
        return new TableAdapter() {
            String[] title = {"排班", "上午", "午间", "下午", "晚间"};

            @Override
            public int getRows() {
                // Integer division drops a trailing partial group: 14 entries give 3 rows, and
                // entries 12 and 13 are never shown.
                return data.size() / 4;
            }

            @Override
            public int getColumns() {
                return title.length;
            }

            @Override
            public CharSequence getValue(int row, int column) {
                // Worked example: row 2, column 3 gives 2*4+1 = 9. Column 0 keeps index 0; its
                // entry is read here but replaced when case 0 scans the row.
                int location = 0;
                if (column == 1) {
                    location = row * 4;
                }
                if (column == 2) {
                    location = row * 4 + 2;
                }
                if (column == 3) {
                    location = row * 4 + 1;
                }
                if (column == 4) {
                    location = row * 4 + 3;
                }
                // 第一列显示row对应的天排班信息
                ScheduleData d = data.get(location);
                CharSequence ret = null;
                // A missing entry leaves a period cell empty, but the date column goes on to look
                // for another entry in the same row.
                if (d == null && column != 0)
                    return null;
                switch (column) {
                    case 0:
                        // Uses the first non-null entry among the row's four to label the day.
                        for (int i = 0; i < 4; i++) {
                            d = data.get(row*4+i);
                            if (d != null) {
                                break;
                            }
                        }
                        // substring(5) drops the first five characters of the date, and the
                        // weekday goes on a second line. The bold span below ends at the first
                        // space, so only the shortened date is bold.
                        ret = new StringBuilder(d.getDate().substring(5)).append(' ').append("\n").append(d.getDay()).toString();
                        SpannableString s = new SpannableString(ret);
                        s.setSpan(new StyleSpan(Typeface.BOLD), 0, ret.toString().indexOf(' '), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        ret = s;
                        break;
                    case 1:
                        // A period cell gets text only when the entry's shift matches the shift
                        // that column expects. With slots left it shows the entry's description,
                        // or the state description if that is empty, on cell_bg. With none it
                        // shows "已满" on cell_bg_off.
                        if (d.getShift()==1) {
                            Log.d("时段a","时段"+d.getShift());
                            if (d.getRemain() > 0) {
                                ret = d.getDesc();
                                if (TextUtils.isEmpty(ret))
                                    ret = ScheduleConstants.getStateDesc(d.getState());
                                mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);
                            } else {
                                ret = "已满";
                                if (TextUtils.isEmpty(ret))
                                    ret = ScheduleConstants.getStateDesc(d.getState());
                                mTable.setCellTextStyle(R.drawable.cell_bg_off, Color.WHITE);
                            }
                            break;
                        } else {
                            break;
                        }
                    case 2:
                        Log.d("时段b","时段"+d.getShift());
                        Log.d("时段c","时段"+d.getShift());
                        // Column 2 expects shift 12, which sits at offset 2 of the day's group.
                        if (d.getShift()==12) {
                            if (d.getRemain() > 0) {
                                ret = d.getDesc();
                                if (TextUtils.isEmpty(ret))
                                    ret = ScheduleConstants.getStateDesc(d.getState());
                                mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);
                            } else {
                                ret = "已满";
                                if (TextUtils.isEmpty(ret))
                                    ret = ScheduleConstants.getStateDesc(d.getState());
                                mTable.setCellTextStyle(R.drawable.cell_bg_off, Color.WHITE);
                            }

                        }
                        break;
                    case 3:
                        // Column 3 expects shift 2, which sits at offset 1 of the day's group.
                        if (d.getShift()==2) {
                            if (d.getRemain() > 0) {
                                ret = d.getDesc();
                                if (TextUtils.isEmpty(ret))
                                    ret = ScheduleConstants.getStateDesc(d.getState());
                                mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);
                            } else {
                                ret = "已满";
                                if (TextUtils.isEmpty(ret))
                                    ret = ScheduleConstants.getStateDesc(d.getState());
                                mTable.setCellTextStyle(R.drawable.cell_bg_off, Color.WHITE);
                            }

                        }
                        break;
                    case 4:
                        Log.d("时段d","时段"+d.getShift());
                        // Column 4 expects shift 4, which sits at offset 3 of the day's group.
                        if (d.getShift()==4) {
                            if (d.getRemain() > 0) {
                                ret = d.getDesc();
                                if (TextUtils.isEmpty(ret))
                                    ret = ScheduleConstants.getStateDesc(d.getState());
                                mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);
                            } else {
                                ret = "已满";
                                if (TextUtils.isEmpty(ret))
                                    ret = ScheduleConstants.getStateDesc(d.getState());
                                mTable.setCellTextStyle(R.drawable.cell_bg_off, Color.WHITE);
                            }
                        }
                        break;
                }
                // The cell text is scaled to 80% of the table's text size.
                SpannableString e = new SpannableString(ret);
                e.setSpan(new RelativeSizeSpan(.8f), 0, ret.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ret = e;
                return ret;
            }

            @Override
            public int getColumnHighlight(int column) {
                // Only the date column gets a background tint; the other columns return 0.
                return (column == 0 ? getResources().getColor(R.color.mui_leftdrawer_bg) : 0);
            }

            @Override
            public int getRowHighlight(int row) {
                // Only row index -1 gets the blue line color.
                return (row == -1 ? getResources().getColor(R.color.mui_module_blueline) : 0);
            }

            @Override
            public CharSequence getTitle(int column) {
                // Out-of-range columns return null instead of throwing.
                return (column >= 0 && column < getColumns() ? title[column] : null);
            }

            @Override
            public void setbackground() {

            }

            // Uses the same index mapping as getValue. A cell with slots left is enabled only when
            // its state is 1, and one without slots only when its state is 2. Column 0 reads index
            // 0 but is always disabled by the column > 0 check, and a null entry disables the
            // cell.
            @Override
            public boolean isCellEnable(int row, int column) {
                int location = 0;
                if (column == 1) {
                    location = row * 4;
                }
                if (column == 2) {
                    location = row * 4 + 2;
                }
                if (column == 3) {
                    location = row * 4 + 1;
                }
                if (column == 4) {
                    location = row * 4 + 3;
                }
                ScheduleData sd = data.get(location);
                if (sd != null) {
                    if (sd.getRemain() > 0) {
                        isCellEnable = true;
                        return (column > 0 && sd != null && sd.getState() == 1);
                    } else {
                        isCellEnable = false;
                        return (column > 0 && sd.getState() == 2);
                    }
                }
                return false;
            }
        };
    }

    /**
     * 是否需要关注功能
     */
    protected boolean needFavour() {
        // Returns false here, so setDoctorTitle adds no follow button unless a subclass overrides
        // this.
        return false;
    }

    /**
     * Reads the doctor from a nested "doc" object when one is present, otherwise from data itself.
     * Each label is set only when its view exists in the layout and its value is non-null, so
     * layouts that lack some views still work. A null data argument changes nothing, including
     * mDoctor.
     */
    void setDoctorTitle(JSONObject data, boolean isShowGood_at) {
        if (data != null) {
            JSONObject object;
            if (data.has("doc")) object = JsonUtils.getJson(data, "doc");
            else object = data;
            mDoctor = new DoctorData(object);
            FlagImageView avatar = (FlagImageView) findViewById(R.id.avatar);
            if (avatar != null && !TextUtils.isEmpty(mDoctor.getImage())) {

                avatar.setFlag(mDoctor.getExpert() != 0);
                ImageUtils.loadImage(
                        mThis,
                        mDoctor.getImage(),
                        5,
                        avatar);
            }
            TextView vLabel;
            vLabel = (TextView) findViewById(R.id.cate_name);
            if (vLabel != null && mDoctor.getName() != null)
                vLabel.setText(mDoctor.getName());
            vLabel = (TextView) findViewById(R.id.cate_doc_name);
            if (vLabel != null && mDoctor.getTitle() != null)
                vLabel.setText(mDoctor.getTitle());
            vLabel = (TextView) findViewById(R.id.cate_doc_skill);
            if (vLabel != null && mDoctor.getGoogAt() != null && isShowGood_at)
                vLabel.setText("擅长：" + mDoctor.getGoogAt());
            vLabel = (TextView) findViewById(R.id.hos_name);
            if (vLabel != null && mDoctor.getDepName() != null)
                vLabel.setText(mDoctor.getDepName());
            vLabel = (TextView) findViewById(R.id.cate_doc_money);
            if (vLabel != null) {
                // Replaces the first run of digits in the label's existing text with "￥" plus the
                // cost, then colors that span red and enlarges it 1.2 times. For example, with a
                // cost of 15, "0" in the layout text becomes "￥15".
                Pattern p = Pattern.compile("\\d+");
                String money = "￥" + mDoctor.getCost();
                String src = p.matcher(vLabel.getText().toString()).replaceFirst(money);
                SpannableString stroke = new SpannableString(src);
                int start = src.indexOf(money);
                int length = money.length();
                stroke.setSpan(new ForegroundColorSpan(Color.RED), start, start + length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                stroke.setSpan(new RelativeSizeSpan(1.2f), start, start + length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                vLabel.setText(stroke);
            }
            // Without LinkMovementMethod the ClickableSpan would not receive taps. The lead-in
            // text is drawn in translucent black, and tapping 《预约须知》 opens
            // HospitalRegisterIntroActivity.
            TextView mTvKnown = (TextView) findViewById(R.id.reg_txt_to_reg_notice);
            if (mTvKnown != null) {
                mTvKnown.setMovementMethod(LinkMovementMethod.getInstance());
                String txt = "挂号前请仔细阅读《预约须知》";
                SpannableString ss = new SpannableString(txt);
                ss.setSpan(new ForegroundColorSpan(0x55000000), 0, txt.indexOf('《'), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openActivity(makeStyle(HospitalRegisterIntroActivity.class, 0, "预约须知", "back", "返回", null, null), null);
                    }
                }, txt.indexOf('《'), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mTvKnown.setText(ss);
            }

            // The right button reads "取消关注" when the doctor is already stored, otherwise "关注".
            if (needFavour()) {
                setRightButton(null, mDoctor.isStored() ? "取消关注" : "关注");
            }
        }
    }

    @Override
    public void renderContentView(Bundle bundle, JSONObject json) {
        addMainView(R.layout.reg_date);
        JSONObject data = null;
        try {
            // If "data" does not parse, data stays null and setDoctorTitle leaves the header
            // untouched.
            data = new JSONObject(json.getString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The table is looked up before the branch because both modes configure it; mode 1 only
        // hides it.
        mTable = (TableFragment) getSupportFragmentManager().findFragmentById(R.id.date_frag);
        mTable.setBorderStyle(2, 0);
        mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);
        hospId = JsonUtils.getStr(data, "hid");
        if (AppConfig.versionParamInteger(this, "doctor_mode") == 1) {
            //进入的是简洁版界面
            setDoctorTitle(data, isShowGood_At);
            findViewById(R.id.reg_notice_layer).setVisibility(View.VISIBLE);
            // In mode 1 the schedule table is marked not visible and no adapter is attached.
            mTable.setUserVisibleHint(false);
            mTvKnown = (TextView) findViewById(R.id.txt_to_reg_notice);
            mTvKnown.setText(null);
            mTvKnown.setVisibility(View.GONE);
            // mTvSubmit must be assigned before checkPhone, whose callback sets its visibility and
            // tag.
            mTvSubmit = (TextView) findViewById(R.id.btn_ensure_register);
            checkPhone();
            mTvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is null until checkPhone succeeds, so a click before then does
                    // nothing. ACTION_CALL needs the CALL_PHONE permission. Until the user grants
                    // it, a tap asks for it.
                    String phone = (String) v.getTag();
                    if (phone != null) {
                        if (ContextCompat.checkSelfPermission(mThis, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(mThis, new String[]{Manifest.permission.CALL_PHONE}, 0);
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                }
            });
        } else
        {
            // setDoctorTitle runs before the listener is attached, so mDoctor is already set when
            // a click's success callback reads it.
            final List<ScheduleData> datas = ScheduleData.parseScheduleData(data);
            setDoctorTitle(data, isShowGood_At);
            mTable.setTableAdapter(getTableAdapter(datas));
            mTable.setOnCellClickListener(new TableFragment.OnCellClickListener() {
                @Override
                public void onCellClick(View v, int row, int column) {
                    // Uses the same row/column-to-index mapping as the adapter. Only entries with
                    // remaining slots start a request, so an enabled cell with state 2 and no
                    // slots does nothing when tapped.
                    int location = 0;
                    if (column == 1) {
                        location = row * 4;
                    }
                    if (column == 2) {
                        location = row * 4 + 2;
                    }
                    if (column == 3) {
                        location = row * 4 + 1;
                    }
                    if (column == 4) {
                        location = row * 4 + 3;
                    }
                    if (datas.get(location).getRemain() > 0) {
                        // 获取用户信息
                        try {
                            JSONObject jsonReq = new JSONObject();
                            jsonReq.put("request_type", 1029);
                            CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
                                @Override
                                protected void onFailure(int statusCode, JSONObject json) {
                                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                                }

                                @Override
                                protected void onSuccess(int statusCode, JSONObject json) {
                                    // The server reply is extended rather than a new object being
                                    // built: did, a schedule object, hid and the doctor's JSON are
                                    // added, and the result is passed as a string to
                                    // RegistrationActivity.
                                    JsonUtils.put(json, "did", mDoctor.getID());
                                    JSONObject scheduleJson = new JSONObject();
                                    // Recomputes the same index from row and column inside the
                                    // callback.
                                    int location = 0;
                                    if (column == 1) {
                                        location = row * 4;
                                    }
                                    if (column == 2) {
                                        location = row * 4 + 2;
                                    }
                                    if (column == 3) {
                                        location = row * 4 + 1;
                                    }
                                    if (column == 4) {
                                        location = row * 4 + 3;
                                    }
                                    JsonUtils.put(scheduleJson, "id", datas.get(location).getID());
                                    JsonUtils.put(scheduleJson, "date", datas.get(location).getDate());
                                    JsonUtils.put(scheduleJson, "day", datas.get(location).getDay());
                                    JsonUtils.put(scheduleJson, "shift", datas.get(location).getShift());
                                    JsonUtils.put(scheduleJson, "cost", datas.get(location).getCost());
                                    JsonUtils.put(json, "schedule", scheduleJson);
                                    JsonUtils.put(json, "hid", mDoctor.getHosId());
                                    JsonUtils.put(json, "hid", mDoctor.getHosId());
                                    openActivity(
                                            makeStyle(
                                                    RegistrationActivity.class,
                                                    0,
                                                    "预约挂号",
                                                    "back",
                                                    "返回",
                                                    null,
                                                    "首页"),
                                            JsonUtils.put(json, "doc", mDoctor.toJson()).toString());
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
