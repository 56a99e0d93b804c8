/*
 * Exercises the followed-doctors list opened from the home tile and from the personal centre, and
 * a doctor's schedule with follow and unfollow. It also books a free cell through to the payment
 * screen and opens the department schedule. Follow changes are checked against follows, compared
 * as JSON arrays of ids.
 */
package com.wellebex.lib.activity.gh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellebex.hospitalcloudclient.activity.MainActivity;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.gh.payutil.DemoActivity;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.testing.ServerTestCase;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** My doctors: the followed doctors, their schedule, follow, booking, and the department's schedule. */
public class MyDoctorsTest extends ServerTestCase {

	@Test
	public void followedDoctorScheduleFollowBookAndDepartment() throws Exception {
		signIn();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(home, R.id.main_tile_my_doctor);
		DoctorListActivity list = follow(home, DoctorListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.dr_list_listview);
		await(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		// Opened from the home tile, the list shows its step view, and opened from the personal
		// centre it hides it, as the second test checks.
		assertEquals(View.VISIBLE, list.findViewById(R.id.dr_list_step_view).getVisibility());

		lv.performItemClick(null, 0, 0);
		RegDoctorSch sch = next(list, RegDoctorSch.class);
		assertEquals("王建国 主任医师 心血管内科", shown(sch, R.id.cate_name, R.id.cate_doc_name, R.id.hos_name));
		// The doctor starts out followed, so the first tap unfollows and leaves an empty array,
		// and the second tap follows again with id 101.
		click(sch, R.id.uikit_header_right);
		await(() -> "取消关注成功！".equals(toast()));
		assertEquals("[]", follows());
		click(sch, R.id.uikit_header_right);
		await(() -> "添加关注成功！".equals(toast()));
		assertEquals("[\"101\"]", follows());

		// The cell with ten of ten places left opens booking, and patient 1 in the spinner is
		// chosen before confirming.
		text(sch, "总10余10").performClick();
		RegistrationActivity r = next(sch, RegistrationActivity.class);
		((Spinner) r.findViewById(R.id.spinner_choose_patient)).setSelection(1);
		settle();
		click(r, R.id.btn_ensure_reg);
		DemoActivity demo = next(r, DemoActivity.class);
		assertEquals("张三 心血管内科 王建国", shown(demo, R.id.zhifu_register_name_text,
				R.id.zhifu_register_department_text, R.id.zhifu_register_zj_text));

		// The list's header button opens the department's schedule, which has a cell with thirty
		// places left.
		click(list, R.id.uikit_header_right);
		RegDoctorBaseActivity dept = next(list, RegDoctorBaseActivity.class);
		assertEquals("心血管内科", shown(dept, R.id.uikit_header_title));
		assertNotNull(text(dept, "余30"));
	}

	@Test
	public void fromThePersonalCentreADoctorOpensHisBriefAndNoneShowsTheNoDataImage() throws Exception {
		signIn();
		StartActivity centre = start(StartActivity.class, "个人中心", null);
		click(centre, R.id.start_my_doctors);
		DoctorListActivity list = follow(centre, DoctorListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.dr_list_listview);
		await(() -> lv.getAdapter() != null);
		assertEquals(View.GONE, list.findViewById(R.id.dr_list_step_view).getVisibility());
		lv.performItemClick(null, 0, 0);
		DoctorBriefActivity brief = next(list, DoctorBriefActivity.class);
		assertEquals("王建国", shown(brief, R.id.uikit_header_title));

		click(brief, R.id.uikit_header_right);
		await(() -> "取消关注成功！".equals(toast()));
		// After the only doctor has been unfollowed, a fresh list shows the no-data view once its
		// load returns.
		DoctorListActivity none = start(DoctorListActivity.class, 1, "我的医生", null, null);
		View nodata = none.findViewById(R.id.nodata);
		await(() -> nodata.getVisibility() == View.VISIBLE);
	}

	@Test
	public void signedOutFollowAsksToSignInAndAFullCellBooksNothing() throws Exception {
		signIn();
		// The slot id is "102", today's date in basic ISO form and "04", and it is booked while
		// still signed in.
		String evening = "102" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "04";
		request("{\"request_type\":1024,\"request_entity\":{\"expect\":{\"id\":\"" + evening + "\"},\"patient\":{\"id\":\"201\"}}}");
		JSONObject doctor = request("{\"request_type\":773,\"id\":\"102\",\"depId\":\"11\"}");
		// Signing out only in local state, after doctor 102's reply was fetched, lets the schedule
		// open signed out.
		UserManager.setUserSignin(app, false);
		RegDoctorSch sch = start(RegDoctorSch.class, 2, "专家挂号", "未收藏", doctor.toString());
		click(sch, R.id.uikit_header_right);
		// Following while signed out starts the sign-in action.
		assertEquals(sch.getString(R.string.signin_action), shadowOf(sch).getNextStartedActivity().getAction());
		// Tapping a full cell starts no booking screen.
		text(sch, "已满").performClick();
		settle();
		assertNull(shadowOf(sch).getNextStartedActivity());
	}

	@Test
	public void theScheduleListsItsDaysInDateOrder() throws Exception {
		JSONObject doctor = request("{\"request_type\":773,\"id\":\"102\",\"depId\":\"11\"}");
		RegDoctorSch sch = start(RegDoctorSch.class, 2, "专家挂号", null, doctor.toString());
		ViewGroup table = (ViewGroup) ((ViewGroup) sch.mTable.getView()).getChildAt(0);
		// There is one header row and fifteen day rows, and row r begins with the date r minus 1
		// days from today, so row 1 is today and row 15 is fourteen days ahead.
		assertEquals(16, table.getChildCount());
		for (int row = 1; row < table.getChildCount(); row++) {
			String day = ((TextView) ((ViewGroup) table.getChildAt(row)).getChildAt(0)).getText().toString();
			assertTrue(day, day.startsWith(LocalDate.now().plusDays(row - 1).toString()));
		}
	}
}
