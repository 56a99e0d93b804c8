/*
 * Shows one doctor's profile from the JSON string under "data", with a follow toggle on the right
 * button and a registration button. renderContentView parses that string, fills the header through
 * setDoctorTitle, passes the same object to the tab fragment and labels the right button from the
 * doctor's stored flag. clickRightButton sends request 1036 or 1035 and changes the stored flag
 * and label only when the request succeeds. onClick either opens the registration screen directly
 * or first sends request 775, depending on the "doctor_mode" config value. onPostCreate restyles
 * the tabs of frag, which renderContentView assigns.
 */
package com.wellebex.lib.activity.gh;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.AbsTabFragment;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.lib.fragment.FlagImageView;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.PixValue;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorBriefActivity extends BaseActivity
{
	/**
	 * Hospital id read from "hid"; it is added to the doctor JSON that is sent or forwarded on
	 * registration.
	 */
	private String hospId;
	DoctorData mDoctor;
	AbsTabFragment frag;
	String deptId;
	private boolean isReferred;

	/**
	 * Passed to setDoctorTitle; when false, the skill label keeps the text from its layout.
	 */
	boolean isShowGood_At = true;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data)
	{
		addMainView(R.layout.doc_brief);
		JSONObject jsonThis = null;
		try
		{
			// If the string is missing or is not valid JSON, the stack trace is printed and
			// jsonThis stays null, so setDoctorTitle returns without filling anything.
			jsonThis = new JSONObject(data.getString("data"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Built from the whole object; setDoctorTitle replaces it with one built from the nested
		// "doc" object when present, so only the deptId fallback below reads this first instance.
		mDoctor = new DoctorData(jsonThis);

		hospId = JsonUtils.getStr(jsonThis, "hid");
		deptId = JsonUtils.getStr(jsonThis, "deptId");

		if ((deptId == null || deptId.equals("")))
		{
			deptId = mDoctor.getDepId();
		}

		setDoctorTitle(jsonThis, isShowGood_At);

		// Any bit set in the second byte of mModuleType marks a referral flow. For example, 0x0102
		// & 0xFF00 = 0x0100, so the button is relabelled and isReferred is set; 0x0002 gives 0 and
		// keeps the layout label.
		if ((mModuleType & 0xFF00) != 0)
		{
			((TextView) findViewById(R.id.btn_reg_doc)).setText("专家咨询");
			isReferred = true;
		}
		frag = (AbsTabFragment) getSupportFragmentManager()
				.findFragmentById(R.id.tab_doc_brief);
		frag.setup(jsonThis);

		if (mDoctor.isStored())
		{
			setRightButton(null, "取消关注");
		} else
		{
			setRightButton(null, "关注");
		}
	}

	@Override
	protected void clickRightButton(View v)
	{
		// Signed-out users are sent to sign-in, and no request is made.
		if (UserManager.isSignin(this))
		{
			// The stored flag picks the request: 1036 when already stored, 1035 otherwise. The
			// flag only changes in onSuccess, so a failed request leaves both flag and label as
			// they were and shows the server's "msg".
			if (mDoctor.isStored())
			{
				JSONObject jsonReq = new JSONObject();
				try
				{
					jsonReq.put("request_type", 1036);
					jsonReq.put("request_entity", mDoctor.toJson());

					CloudUtils.sendRequests(this, true, jsonReq,
							new JsonResultHandler()
							{
								@Override
								protected void onFailure(int statusCode,
										JSONObject data)
								{
									MessageUtils.showMessage(mThis,
											JsonUtils.getStr(data, "msg"));
								}

								@Override
								protected void onSuccess(int statusCode,
										JSONObject data)
								{
									MessageUtils.showMessage(mThis, "取消关注成功！");
									mDoctor.setStored(false);
									setRightButton("", "关注");
								}
							});
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			} else
			{
				JSONObject jsonReq = new JSONObject();
				try
				{
					jsonReq.put("request_type", 1035);
					jsonReq.put("request_entity", mDoctor.toJson());

					CloudUtils.sendRequests(mThis, true, jsonReq,
							new JsonResultHandler()
							{

								@Override
								protected void onFailure(int statusCode,
										JSONObject data)
								{
									MessageUtils.showMessage(mThis,
											JsonUtils.getStr(data, "msg"));
								}

								@Override
								protected void onSuccess(int statusCode,
										JSONObject data)
								{
									MessageUtils.showMessage(mThis, "添加关注成功！");
									setRightButton("", "取消关注");
									mDoctor.setStored(true);

								}
							});
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		} else
		{
			CloudUtils.gotoSignin(mThis);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_reg_doc)
		{
			// 预约挂号
			JSONObject json = mDoctor.toJson();

			JsonUtils.put(json, "hid", hospId);

			int doctor_mode = AppConfig.versionParamInteger(this,
					"doctor_mode");

			// doctor_mode 1 opens RegDoctorBaseActivity straight away with style type 2 and the
			// doctor JSON; any other value sends request 775 first and opens the screen from its
			// response.
			if (doctor_mode == 1)
			{
				openActivity(
						makeStyle(RegDoctorBaseActivity.class, 2,
								"预约挂号", "back", "返回", null,
								null), json.toString());

			} else
			{
				JSONObject jsonReq = new JSONObject();
				JsonUtils.put(jsonReq, "request_type", 775);

				// The doctor JSON itself becomes the request entity, extended with "days" set to
				// "15", the doctor id as "docId" and the department id as "id".
				JsonUtils.put(json, "hid", hospId);
				JsonUtils.put(json, "days", "15");
				JsonUtils.put(json, "docId", mDoctor.getID());
				JsonUtils.put(json, "id", mDoctor.getDepId());
				JsonUtils.put(jsonReq, "request_entity", json);

				CloudUtils.sendRequests(mThis, true, jsonReq,
						new JsonResultHandler()
						{
							@Override
							protected void onSuccess(int statusCode,
									JSONObject data)
							{

								// The response is forwarded as the next screen's data, after the
								// hospital id and the doctor JSON under "doc" are added.
								JsonUtils.put(data, "hid", hospId);

								JsonUtils.put(data, "doc",
										mDoctor.toJson());

								openActivity(makeStyle(
										RegDoctorBaseActivity.class,
										mModuleType, "预约挂号", "back",
										"返回", null, null), data
										.toString());
							}

							@Override
							protected void onFailure(int statusCode,
									JSONObject data)
							{
								MessageUtils.showMessage(mThis,
										JsonUtils.getStr(data,
												"msg"));
							}
						});
			}
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// With fewer than two tabs, the fragment's tab bar is switched to fill mode, given new
		// height, margins, text colours and background, and reset with the title "医生介绍".
		if (frag.getTabCount() < 2)
		{
			frag.setFillTab(true);
			frag.setTabHeightAndMargin((int) PixValue.dip.valueOf(30), 0, 10, 0,
					0);
			frag.setTabTextStyle(0xff000000, 0xffffffff);
			frag.setTabBackground(0x33000000);
			frag.resetTab("医生介绍");
		}
	}

	/**
	 * 重新设置页头的内容
	 * 
	 */
	void setDoctorTitle(JSONObject json, boolean isShowGood_at)
	{
		if (json == null)
		{
			return;
		}
		JSONObject doc = json;
		// Accepts either a doctor object or a wrapper that holds it under "doc".
		if (json.has("doc"))
		{
			doc = JsonUtils.getJson(json, "doc");
		}
		mDoctor = new DoctorData(doc);

		FlagImageView avatar = (FlagImageView) findViewById(R.id.avatar);

		// Without an image URL, the avatar keeps its layout image and its expert flag is left
		// unset.
		if (avatar != null && !TextUtils.isEmpty(mDoctor.getImage()))
		{
			avatar.setFlag(mDoctor.getExpert() != 0);
			ImageUtils.loadImage(mThis, mDoctor.getImage(), 5, avatar);
		}
		TextView vLabel;

		vLabel = (TextView) findViewById(R.id.cate_name);
		if (vLabel != null && mDoctor.getName() != null)
		{
			vLabel.setText(mDoctor.getName());
		}

		vLabel = (TextView) findViewById(R.id.cate_doc_name);
		if (vLabel != null && mDoctor.getTitle() != null)
		{
			vLabel.setText(mDoctor.getTitle());
		}

		vLabel = (TextView) findViewById(R.id.cate_doc_skill);
		if (vLabel != null && mDoctor.getGoogAt() != null && isShowGood_at)
		{
			vLabel.setText("擅长：" + mDoctor.getGoogAt());
		}

		vLabel = (TextView) findViewById(R.id.hos_name);
		if (vLabel != null && mDoctor.getDepName() != null)
		{
			vLabel.setText(mDoctor.getDepName());
		}

		vLabel = (TextView) findViewById(R.id.cate_doc_money);
		if (vLabel != null)
		{
			// The first run of digits in the label's existing text is replaced by "￥" plus the
			// cost, and that part is coloured and scaled 1.2 times. For example, "Fee 0" with cost
			// 12 becomes "Fee ￥12", giving i = 4 and end = 7.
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

		if (mTvKnown != null)
		{
			mTvKnown.setMovementMethod(LinkMovementMethod.getInstance());

			String tag = "挂号前请仔细阅读《预约须知》";
			SpannableString ss = new SpannableString(tag);
			// Text before '《' is dimmed; from '《' to the end is a link to the booking notice
			// screen, which only receives taps because of the LinkMovementMethod set above.
			ss.setSpan(new ForegroundColorSpan(0x55000000), 0,
					tag.indexOf('《'), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			ss.setSpan(new ClickableSpan()
			{
				@Override
				public void onClick(View widget)
				{
					openActivity(makeStyle(HospitalRegisterIntroActivity.class,
							0, "预约须知", "back", "返回", null, null), null);

				}

			}, tag.indexOf('《'), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			mTvKnown.setText(ss);
		}
	}
}
