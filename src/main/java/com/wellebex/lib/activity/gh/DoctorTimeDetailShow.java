/*
 * Fills a doctor and schedule header page through BaseActivity2's initView and fillData; fillData
 * reads views from the layout that initView adds. When the "doctor_mode" config equals 1, it shows
 * the notice layer, hides the plain notice text and makes the confirm button dial a phone number.
 * Otherwise it runs ScheduleData.parseScheduleData on the data before filling the header.
 * setDoctorTitle adds the follow button only when needFavour returns true, which it does not in
 * this class.
 */
package com.wellebex.lib.activity.gh;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.lib.fragment.FlagImageView;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class DoctorTimeDetailShow extends BaseActivity2 {

	private String hospId;
	protected DoctorData mDoctor;
	private TextView mTvKnown;
	private TextView mTvSubmit;

	@Override
	protected void initView() {
		addMainView(R.layout.reg_date);
	}

	@Override
	protected void fillData(JSONObject data) {

		hospId = JsonUtils.getStr(data, "hid");

		int doctor_mode = AppConfig.versionParamInteger(this, "doctor_mode");

		if (doctor_mode == 1) {
			setDoctorTitle(data);

			findViewById(R.id.reg_notice_layer).setVisibility(View.VISIBLE);

			mTvKnown = (TextView) findViewById(R.id.txt_to_reg_notice);
			// This text is cleared and hidden; the separate reg_txt_to_reg_notice view gets the
			// clickable notice in setDoctorTitle.
			mTvKnown.setText(null);
			mTvKnown.setVisibility(View.GONE);

			mTvSubmit = (TextView) findViewById(R.id.btn_ensure_register);

			mTvSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The number comes from the button's tag, and with no tag the tap does
					// nothing. ACTION_CALL dials at once and needs the CALL_PHONE permission.
					String dialNumber = (String) v.getTag();
					if (dialNumber != null) {
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + dialNumber));
						startActivity(intent);
					}
				}
			});

		} else {
			ScheduleData.parseScheduleData(data);
			setDoctorTitle(data);
		}
	}

	void setDoctorTitle(JSONObject json) {
		if (json == null) {
			return;
		}
		// Accepts either a doctor object or a wrapper that holds it under "doc".
		JSONObject doc = json;
		if (json.has("doc")) {
			doc = JsonUtils.getJson(json, "doc");
		}
		mDoctor = new DoctorData(doc);
		// An expert value of 0 hides the registration button; the same value decides the avatar
		// flag below.
		if (mDoctor.getExpert() == 0) {
			Button reg_doc = (Button) findViewById(R.id.btn_reg_doc);
			reg_doc.setVisibility(View.GONE);
		}
		
		FlagImageView avatar = (FlagImageView) findViewById(R.id.avatar);

		if (avatar != null) {
			avatar.setFlag(mDoctor.getExpert() != 0);
			ImageUtils.loadImage(mThis, mDoctor.getImage(), 5, avatar);
		}
		TextView vLabel;

		vLabel = (TextView) findViewById(R.id.cate_name);
		if (vLabel != null) {
			vLabel.setText(mDoctor.getName());
		}

		vLabel = (TextView) findViewById(R.id.cate_doc_name);
		if (vLabel != null) {
			vLabel.setText(mDoctor.getDepName());
		}

		vLabel = (TextView) findViewById(R.id.cate_doc_skill);
		if (vLabel != null) {
			// An empty or missing title falls back to "主任医师".
			String title = mDoctor.getTitle();
			if (TextUtils.isEmpty(title)) {
				title = "主任医师";
			}
			vLabel.setText(title);
		}

		vLabel = (TextView) findViewById(R.id.cate_doc_money);
		if (vLabel != null) {

			// Replaces the first run of digits in the label's text with "￥" plus the cost and
			// highlights it in red at 1.2 times size. For example, "Fee 0" with cost 8 gives "Fee
			// ￥8", spanning 4 to 6.
			Pattern p = Pattern.compile("\\d+");
			String rExpress = "￥" + mDoctor.getCost();
			String o = vLabel.getText().toString();

			String result = p.matcher(o).replaceFirst(rExpress);

			SpannableString stroke = new SpannableString(result);
			int i = result.indexOf(rExpress);
			int span = Spanned.SPAN_INCLUSIVE_INCLUSIVE;
			int length = rExpress.length();
			int end = i + length;
			stroke.setSpan(new ForegroundColorSpan(0xffff0000), i, end, span);
			stroke.setSpan(new RelativeSizeSpan(1.2f), i, end, span);

			vLabel.setText(stroke);
		}

		TextView mTvKnown = (TextView) findViewById(R.id.reg_txt_to_reg_notice);

		if (mTvKnown != null) {
			// LinkMovementMethod lets the ClickableSpan from '《' onward open the booking notice
			// screen.
			mTvKnown.setMovementMethod(LinkMovementMethod.getInstance());

			String tag = "挂号前请仔细阅读《预约须知》";
			SpannableString ss = new SpannableString(tag);
			ss.setSpan(new ForegroundColorSpan(0x55000000), 0, tag.indexOf('《'),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			ss.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					openActivity(makeStyle(HospitalRegisterIntroActivity.class,
							0, "预约须知", "back", "返回", null, null), null);

				}

			}, tag.indexOf('《'), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			mTvKnown.setText(ss);
		}

		vLabel = (TextView) findViewById(R.id.hos_name);
		if (vLabel != null) {
			// A null hospital name clears the label instead of leaving the layout text.
			vLabel.setText(mDoctor.getHosName() == null ? "" : mDoctor
					.getHosName());
		}

		if (needFavour()) {
			setRightButton(null, mDoctor.isStored() ? "取消关注" : "关注");
		}
	}

	/**
	 * Subclasses return true to get a follow or unfollow right button, labelled from the doctor's
	 * stored flag.
	 */
	protected boolean needFavour() {
		return false;
	}
}
