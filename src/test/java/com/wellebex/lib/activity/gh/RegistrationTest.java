/*
 * Runs searching, the doctor detail page, the schedules, booking with an added patient, and
 * payment, mostly through the screens and partly through adapters built directly. Bookings made
 * during setup go straight to the server with request, and slot counts are read back from
 * server.data(). The payment outcome comes from the static PayTask.sResult, which is reset after
 * every test. The doctor_mode value in the stored app config switches booking to a phone call or
 * to a department schedule.
 */
package com.wellebex.lib.activity.gh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.SearchActivity_new;
import com.wellebex.lib.activity.SearchAdaperNew;
import com.wellebex.lib.activity.SearchAdapter_new;
import com.wellebex.lib.activity.SearchDocAdapter;
import com.wellebex.lib.activity.gh.payutil.DemoActivity;
import com.wellebex.lib.activity.patient.AddPatientActivity;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.testing.ServerTestCase;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search, doctor detail, booking and payment, through the screens against the server stand-in. */
public class RegistrationTest extends ServerTestCase {

	/**
	 * Doctor 102 in the form the screens receive it, used to open the detail page directly.
	 */
	private static final String DOC102 = "{\"id\":\"102\",\"depId\":\"11\",\"name\":\"李秀英\",\"title\":\"副主任医师\","
			+ "\"depName\":\"心血管内科\",\"hosId\":\"1\",\"hid\":\"1\",\"cost\":20,\"intro\":\"擅长心律失常的介入治疗。\"}";

	/**
	 * Runs after each test so that a paid result set by one test does not carry into the next.
	 */
	@After
	public void unpaid() {
		PayTask.sResult = "resultStatus={6001};memo={};result={}";
	}

	@Test
	public void searchListsDoctorsAndDepartmentsAndOpensThem() throws Exception {
		SearchActivity_new a = start(SearchActivity_new.class, 1, "搜索", null, null);
		type(a, R.id.search, "小");
		click(a, R.id.quxiao);
		ListView list = (ListView) a.findViewById(R.id.doc_list);
		// Searching for "小" gives four rows: a doctor header, one doctor, a department header and
		// one department; row 1 shows its name in cate_doc_name and the other rows use titleshow.
		await(() -> list.getAdapter().getCount() == 4);
		String[] rows = new String[4];
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView t = (TextView) row.findViewById(i == 1 ? R.id.cate_doc_name : R.id.titleshow);
			rows[i] = t.getText().toString();
			// The doctor and department rows color the keyword, so the first color span must start
			// where "小" sits in the name.
			if (i == 1 || i == 3) {
				Spanned s = (Spanned) t.getText();
				ForegroundColorSpan mark = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
				assertEquals(rows[i].indexOf('小'), s.getSpanStart(mark));
			}
		}
		assertEquals("医生 孙小红 科室 小儿内科", String.join(" ", rows));

		// A doctor row opens the doctor's brief, and a department row opens its doctor list.
		list.performItemClick(null, 1, 1);
		assertEquals("孙小红", shown(next(a, DoctorBriefActivity.class), R.id.cate_name));
		list.performItemClick(null, 3, 3);
		RegisterDoctorShow show = follow(a, RegisterDoctorShow.class);
		assertEquals("小儿内科", shown(show, R.id.uikit_header_title));

		// Searching again for "小a" leaves the list at the four earlier rows.
		type(a, R.id.search, "小a");
		click(a, R.id.quxiao);
		settle();
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void searchRowsWithoutTheKeywordShowTheirNamesUnmarked() throws Exception {
		List<JSONObject> rows = Arrays.asList(new JSONObject("{\"doc_title\":\"医生\",\"guanjian\":\"心血管内科\"}"),
				new JSONObject("{\"name\":\"王五\",\"expert\":\"0\",\"department\":{\"deptId\":\"11\",\"name\":\"心血管内科\"}}"),
				new JSONObject("{\"id\":\"22\",\"name\":\"骨科\"}"));
		ListView list = new ListView(app);
		// Both adapters get the same rows, with no keyword for SearchAdapter_new, and row 0, a
		// header, is built first as a list would build it.
		for (BaseAdapter adapter : new BaseAdapter[] {new SearchAdapter_new(app, rows, null), new SearchAdaperNew(rows)}) {
			adapter.getView(0, null, list);
			// Names that lack the keyword must come out with no color span at all.
			assertEquals("王五", unmarked(adapter.getView(1, null, list), R.id.cate_doc_name));
			assertEquals("骨科", unmarked(adapter.getView(2, null, list), R.id.titleshow));
		}
	}

	@Test
	public void aRecycledDoctorRowKeepsNothingOfTheDoctorBefore() throws Exception {
		// Doctor 0 has a locally served avatar URL, doctor 1 has none, and doctor 2 has its
		// department given as a plain string.
		List<JSONObject> doctors = Arrays.asList(new JSONObject("{\"name\":\"王建国\",\"expert\":1,\"department\":{\"name\":\"心血管内科\"},"
				+ "\"image\":{\"url\":\"http://localhost:" + server.getPort() + "/images/doctor-101.png\"}}"),
				new JSONObject("{\"name\":\"赵明\",\"expert\":0,\"department\":{\"name\":\"心血管内科\"}}"),
				new JSONObject("{\"name\":\"陈静\",\"expert\":1,\"department\":\"呼吸内科\"}"));
		SearchDocAdapter adapter = new SearchDocAdapter(app, doctors, null);
		ListView list = new ListView(app);
		View row = adapter.getView(0, null, list);
		ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
		await(() -> avatar.getDrawable() != null);
		// Reusing the row for a doctor without an avatar must clear the image at once instead of
		// keeping the previous avatar.
		adapter.getView(1, row, list);
		assertNull(avatar.getDrawable());
		adapter.getView(0, row, list);
		await(() -> avatar.getDrawable() != null);
		adapter.getView(2, row, list);
		assertNull(avatar.getDrawable());
		// Binding doctor 2 must also leave cate_doc_sc1 empty.
		assertEquals("", shown(row, R.id.cate_doc_sc1));
	}

	@Test
	public void aFailedDateSearchHidesTheDoctorsShownBefore() throws Exception {
		RegisterDoctorShow s = start(RegisterDoctorShow.class, "心血管内科", "{\"deptId\":\"11\",\"flag\":\"1\"}");
		ListView list = (ListView) s.findViewById(R.id.doctor_show);
		await(() -> list.getAdapter() != null);
		// The host becomes unreachable only after the first list is shown, so only the date search
		// fails.
		AppConfig.setHost(app, "localhost:1");
		click(s, R.id.expert_select_list_choose);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> "网络连接失败，请稍后重试！".equals(toast()));
		// A failed date search hides the list rather than leaving the earlier doctors on view.
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void departmentDoctorsAndThoseOfAChosenDate() throws Exception {
		RegisterDoctorShow s = start(RegisterDoctorShow.class, "心血管内科", "{\"deptId\":\"11\",\"flag\":\"1\"}");
		ListView list = (ListView) s.findViewById(R.id.doctor_show);
		await(() -> list.getAdapter() != null);
		// Three doctors are listed before a date is chosen.
		assertEquals(3, list.getAdapter().getCount());

		click(s, R.id.expert_select_list_choose);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ViewGroup wheel = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		// Child 3 of the date wheel is clicked and child 2's text is read afterwards; that text
		// must become the chosen-date label, and the list drops to two doctors.
		wheel.getChildAt(3).performClick();
		String tomorrow = ((TextView) wheel.getChildAt(2)).getText().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals(tomorrow, ((TextView) s.findViewById(R.id.expert_select_list_text)).getText().toString());

		list.performItemClick(null, 1, 1);
		assertEquals("李秀英", shown(next(s, DoctorBriefActivity.class), R.id.cate_name));
	}

	@Test
	public void doctorDetailNoticeAndFollow() throws Exception {
		DoctorBriefActivity b = start(DoctorBriefActivity.class, "李秀英医生", DOC102);
		assertNotNull(text(b, "医生介绍"));
		assertNotNull(text(b, "擅长心律失常"));
		TextView notice = (TextView) b.findViewById(R.id.reg_txt_to_reg_notice);
		Spanned s = (Spanned) notice.getText();
		// Clicking the first clickable span in the notice opens the registration intro page.
		s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(notice);
		assertNotNull(text(follow(b, HospitalRegisterIntroActivity.class), "1. 可预约"));

		// While signed out, the follow button starts the sign-in action with a JSON header that
		// carries the app name and a back label and has no right text.
		click(b, R.id.uikit_header_right);
		Intent signin = shadowOf(b).getNextStartedActivity();
		assertEquals(b.getString(R.string.signin_action), signin.getAction());
		JSONObject header = new JSONObject(signin.getStringExtra("json"));
		assertEquals(b.getString(R.string.app_name), header.getString("title"));
		assertEquals("返回", header.getString("left_text"));
		assertFalse(header.has("right_text"));

		signIn();
		// Once signed in, the same button follows and then unfollows, and its text returns to the
		// follow label.
		click(b, R.id.uikit_header_right);
		await(() -> "添加关注成功！".equals(toast()));
		assertTrue(follows().contains("\"102\""));
		click(b, R.id.uikit_header_right);
		await(() -> "取消关注成功！".equals(toast()));
		assertEquals("关注", ((TextView) b.findViewById(R.id.uikit_header_right)).getText().toString());
		assertTrue(!follows().contains("\"102\""));
	}

	@Test
	public void bookingWithANewPatient() throws Exception {
		signIn();
		DoctorBriefActivity b = start(DoctorBriefActivity.class, "李秀英医生", DOC102);
		click(b, R.id.btn_reg_doc);
		RegDoctorBaseActivity table = next(b, RegDoctorBaseActivity.class);
		// The cell with one place left opens booking for an evening slot.
		text(table, "余1").performClick();
		RegistrationActivity r = next(table, RegistrationActivity.class);
		assertTrue(((TextView) r.findViewById(R.id.dateTime)).getText().toString().endsWith("晚上"));
		// Confirming with no patient chosen is refused with a toast.
		click(r, R.id.btn_ensure_reg);
		assertEquals("请选择就诊人", toast());

		Spinner spinner = (Spinner) r.findViewById(R.id.spinner_choose_patient);
		SpinnerAdapter patients = spinner.getAdapter();
		// The last entry of the patient drop-down opens the add-patient screen.
		patients.getDropDownView(patients.getCount() - 1, null, spinner).performClick();
		AddPatientActivity add = follow(r, AddPatientActivity.class);
		click(add, R.id.uikit_header_right);
		// Saving checks the name first and then the phone number, so the five-digit number gives
		// the phone toast.
		assertEquals("名字不能为空", toast());
		type(add, R.id.p_name, "王五");
		type(add, R.id.p_phone, "12345");
		click(add, R.id.uikit_header_right);
		assertEquals("请输入正确手机号码", toast());
		type(add, R.id.p_phone, "13700000003");
		type(add, R.id.p_id, "510104199503031234");
		type(add, R.id.p_card, "0000777777");
		click(add, R.id.uikit_header_right);
		await(add::isFinishing);
		// The add screen's result is handed to the booking screen by hand, after which the spinner
		// holds five entries and the server holds the new patient with sex 1.
		shadowOf(r).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(5, patients.getCount());
		assertTrue(server.data().toString().contains("\"name\":\"王五\",\"idNumber\":\"510104199503031234\",\"card\":\"0000777777\",\"phone\":\"13700000003\",\"sex\":1"));

		// Entry 3 is the new patient, as the payment screen shows.
		spinner.setSelection(3);
		settle();
		click(r, R.id.btn_ensure_reg);
		DemoActivity demo = next(r, DemoActivity.class);
		assertEquals("王五 心血管内科 李秀英 第1号", shown(demo, R.id.zhifu_register_name_text,
				R.id.zhifu_register_department_text, R.id.zhifu_register_zj_text, R.id.zhifu_register_num_text));

		// Reopening the schedule after the only place was taken shows a full cell, and tapping it
		// starts nothing.
		click(b, R.id.btn_reg_doc);
		RegDoctorBaseActivity full = next(b, RegDoctorBaseActivity.class);
		text(full, "已满").performClick();
		settle();
		assertNull(shadowOf(full).getNextStartedActivity());
	}

	@Test
	public void unpaidBookingShowsPayAndCancelFreesTheSlot() throws Exception {
		signIn();
		// Takes the first of doctor 101's slots over fifteen days and books it for patient 201
		// with a direct request.
		JSONObject slot = request("{\"request_type\":775,\"request_entity\":{\"docId\":\"101\",\"days\":\"15\"}}")
				.getJSONArray("items").getJSONObject(0);
		JSONObject reg = request("{\"request_type\":1024,\"request_entity\":{\"hid\":\"1\",\"expect\":{\"id\":\""
				+ slot.getString("id") + "\"},\"patient\":{\"id\":\"201\"}}}");
		DemoActivity demo = start(DemoActivity.class, "预约挂号", reg.toString());
		// With no payment app installed, paying only asks for one to be installed.
		text(demo, "支付宝支付").performClick();
		await(() -> "请安装支付宝".equals(toast()));

		// Registering the package in the shadow package manager is what lets paying go on to the
		// detail screen.
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(app.getPackageManager()).installPackage(alipay);
		text(demo, "支付宝支付").performClick();
		RegisterDetailActivity2 detail = next(demo, RegisterDetailActivity2.class);
		assertEquals("未支付", shown(detail, R.id.reg_pay_status_text));
		assertNotNull(text(detail, "去支付"));
		// The booking took one of ten places, leaving 9, and cancelling from the detail screen
		// brings the count back to 10.
		assertEquals(9, remain(slot));

		click(detail, R.id.uikit_header_right);
		await(() -> "取消预约成功！".equals(toast()));
		assertEquals(10, remain(slot));
	}

	@Test
	public void paidBookingIsShownPaid() throws Exception {
		signIn();
		JSONObject slot = request("{\"request_type\":775,\"request_entity\":{\"docId\":\"101\"}}")
				.getJSONArray("items").getJSONObject(0);
		JSONObject reg = request("{\"request_type\":1024,\"request_entity\":{\"expect\":{\"id\":\""
				+ slot.getString("id") + "\"},\"patient\":{\"id\":\"201\"}}}");
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(app.getPackageManager()).installPackage(alipay);
		// Set before the payment screen starts so that PayTask returns the success status, and
		// unpaid restores the other value afterwards.
		PayTask.sResult = "resultStatus={9000};memo={};result={}";
		DemoActivity demo = start(DemoActivity.class, "预约挂号", reg.toString());
		text(demo, "支付宝支付").performClick();
		RegisterDetailActivity2 detail = next(demo, RegisterDetailActivity2.class);
		assertEquals("支付完成", shown(detail, R.id.reg_pay_status_text));
		assertNull(text(detail, "去支付"));
		// The server's order record must hold order status 2 after the paid result.
		assertTrue(server.data().toString().contains("\"order_status\":2"));
	}

	@Test
	public void phoneBookingInDoctorMode1() throws Exception {
		// Doctor mode 1 turns the schedule into a dial page, so the call permission is granted
		// first.
		setDoctorMode(1);
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		DoctorBriefActivity b = start(DoctorBriefActivity.class, "李秀英医生", DOC102);
		click(b, R.id.btn_reg_doc);
		RegDoctorBaseActivity phone = follow(b, RegDoctorBaseActivity.class);
		View dial = phone.findViewById(R.id.btn_ensure_register);
		await(() -> dial.getVisibility() == View.VISIBLE);
		click(phone, R.id.btn_ensure_register);
		Intent call = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial button starts a call intent rather than a booking screen.
		assertEquals("tel:028-87654321", call.getDataString());
	}

	@Test
	public void departmentBookingInDoctorMode2() throws Exception {
		// Doctor mode 2 makes a department found by search open a department schedule instead of a
		// doctor list.
		setDoctorMode(2);
		signIn();
		SearchActivity_new a = start(SearchActivity_new.class, 1, "搜索", null, null);
		type(a, R.id.search, "小儿");
		click(a, R.id.quxiao);
		ListView list = (ListView) a.findViewById(R.id.doc_list);
		// Searching for "小儿" finds only a header and one department.
		await(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		DepartmentRegisterActivity3 dept = follow(a, DepartmentRegisterActivity3.class);
		await(() -> text(dept, "余20") != null);
		text(dept, "余20").performClick();
		RegistrationActivity r = next(dept, RegistrationActivity.class);
		((Spinner) r.findViewById(R.id.spinner_choose_patient)).setSelection(1);
		settle();
		click(r, R.id.btn_ensure_reg);
		DemoActivity demo = next(r, DemoActivity.class);
		// A department booking shows the general-outpatient label where a doctor's name would be.
		assertEquals("张三 小儿内科 普通门诊", shown(demo, R.id.zhifu_register_name_text,
				R.id.zhifu_register_department_text, R.id.zhifu_register_zj_text));
	}

	/** The row's text, which must carry no color mark. */
	private static String unmarked(View row, int id) {
		// The cast requires the text view to hold styled text, and plain text would fail it.
		Spanned text = (Spanned) ((TextView) row.findViewById(id)).getText();
		assertEquals(0, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
		return text.toString();
	}

	/**
	 * Reads the places left for the slot from the server's slots map, keyed by slot id.
	 */
	private int remain(JSONObject slot) throws Exception {
		return server.data().getAsJsonObject("slots").getAsJsonObject(slot.getString("id")).get("remain").getAsInt();
	}

	/**
	 * Rewrites doctor_mode inside version_params of the stored config and commits it
	 * synchronously, so activities started after the call read the new mode. The config must
	 * already be stored, because it is read with no default.
	 */
	private void setDoctorMode(int mode) throws Exception {
		SharedPreferences sp = app.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
		JSONObject config = new JSONObject(sp.getString("config", null));
		config.getJSONObject("version_params").put("doctor_mode", mode);
		sp.edit().putString("config", config.toString()).commit();
	}
}
