/*
 * Tests that walk the hospital screens the way a user would, against the test server, and check
 * what each screen shows and which screen it opens next. Two home tiles lead into the same section
 * grid. The register tile ends at a doctor's booking table. The navigation tile ends at the
 * hospital introduction and its image. The introduction's buttons lead to the floor table, the
 * floor plan and the map app. The last test goes from a symptom to its department's booking. When
 * the hospital record lacks a plan or a location, or a department is unknown, the screen shows a
 * toast and starts nothing.
 */
package com.wellebex.lib.activity.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclient.activity.MainActivity;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.BigDepartmentDetailShow;
import com.wellebex.lib.activity.gh.DepartmentListActivity2;
import com.wellebex.lib.activity.gh.DepartmentRegisterActivity3;
import com.wellebex.lib.activity.gh.DoctorBriefActivity;
import com.wellebex.lib.activity.gh.RegDoctorBaseActivity;
import com.wellebex.lib.activity.gh.RegisterDoctorShow;
import com.wellebex.lib.activity.gh.SmallDepartmentShow;
import com.wellebex.lib.activity.registration.symptom.SicknessDetailForSymptomActivity;
import com.wellebex.testing.ServerTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Departments, the hospital guide and symptom to department, through the screens. */
public class HospitalGuideTest extends ServerTestCase {

	@Test
	public void registerTileSectionsSubDepartmentsDoctorsAndBooking() throws Exception {
		// The register path needs an account, so it signs in first; the navigation test below does
		// not.
		signIn();
		DepartmentListActivity2 grid = tile(R.id.main_tile_register);
		// From the register tile the hospital header stays hidden; from the navigation tile it
		// shows the hospital's name and level.
		assertEquals(View.GONE, grid.findViewById(R.id.hospital_intro_head_layout).getVisibility());
		AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.cate_grid);
		// The grid holds six sections, and tapping position 0 (id 0, no view) opens the first one,
		// which the next assert shows to be 内科.
		assertEquals(6, cells.getAdapter().getCount());
		cells.performItemClick(null, 0, 0);
		SmallDepartmentShow sect = follow(grid, SmallDepartmentShow.class);
		// The title and the right-hand header text read together as "内科 科室介绍", so the right-hand
		// action opens the section's introduction.
		assertEquals("内科 科室介绍", shown(sect, R.id.uikit_header_title, R.id.uikit_header_right));
		AdapterView<?> depts = (AdapterView<?>) sect.findViewById(R.id.sds);
		// The sub-department list fills in after a server reply, so the test waits for an adapter
		// before reading it.
		await(() -> depts.getAdapter() != null);
		assertEquals("心血管内科", depts.getAdapter().getItem(0));
		assertEquals(3, depts.getAdapter().getCount());

		click(sect, R.id.uikit_header_right);
		BigDepartmentDetailShow summary = follow(sect, BigDepartmentDetailShow.class);
		// The section summary is shown with four leading spaces, so the check starts with them.
		assertTrue(shown(summary, R.id.sectshow).startsWith("    内科设心血管"));

		// Back on the section screen, tapping the first sub-department (心血管内科) lists its three
		// doctors.
		depts.performItemClick(null, 0, 0);
		RegisterDoctorShow doctors = follow(sect, RegisterDoctorShow.class);
		AdapterView<?> list = (AdapterView<?>) doctors.findViewById(R.id.doctor_show);
		await(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// Position 1 picks the second doctor, whose brief has the booking button.
		list.performItemClick(null, 1, 1);
		DoctorBriefActivity brief = next(doctors, DoctorBriefActivity.class);
		click(brief, R.id.btn_reg_doc);
		RegDoctorBaseActivity table = next(brief, RegDoctorBaseActivity.class);
		// The table is ready once a cell reads "余1", one slot left.
		await(() -> text(table, "余1") != null);
	}

	@Test
	public void navigationTileHeaderDepartmentDoctorsAndIntro() throws Exception {
		// The SIM country is set to "cn" before the home screen is built.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");
		DepartmentListActivity2 grid = tile(R.id.main_tile_navigation);
		// The name arrives with the server reply, so the test waits for it; the level is filled in
		// by then.
		await(() -> "示例市第一人民医院".equals(shown(grid, R.id.hospital_intro_name_text)));
		assertEquals("三级甲等综合医院", shown(grid, R.id.level));
		((AdapterView<?>) grid.findViewById(R.id.cate_grid)).performItemClick(null, 1, 1);
		SmallDepartmentShow sect = follow(grid, SmallDepartmentShow.class);
		AdapterView<?> depts = (AdapterView<?>) sect.findViewById(R.id.sds);
		await(() -> depts.getAdapter() != null);
		depts.performItemClick(null, 1, 1);
		RegisterDoctorShow doctors = next(sect, RegisterDoctorShow.class);
		assertEquals("骨科", shown(doctors, R.id.uikit_header_title));
		AdapterView<?> list = (AdapterView<?>) doctors.findViewById(R.id.doctor_show);
		await(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());

		// The grid stays alive under the screens opened from it, so its intro link can still be
		// clicked.
		click(grid, R.id.hospitao_js);
		HospitalIntroActivity intro = follow(grid, HospitalIntroActivity.class);
		// Name with level in brackets, address, site and mail read as one line joined by spaces.
		assertEquals("示例市第一人民医院（三级甲等综合医院） 地址：示例市人民南路一段88号 http://www.example-hospital.cn "
				+ "service@example-hospital.cn", shown(intro, R.id.hospital_intro_name_text,
				R.id.hospital_intro_address_text, R.id.hospital_intro_url_text, R.id.hospital_intro_email_text));
		assertTrue(shown(intro, R.id.hospital_intro_intro_text).startsWith("示例市第一人民医院始建于1950年"));
		assertTrue(text(intro, "地铁1号线") != null);
		ViewGroup tels = (ViewGroup) intro.findViewById(R.id.hospital_intro_tel_list_layout);
		assertEquals(2, tels.getChildCount());
		// Each phone becomes a tel: link with the dashes dropped: i = 0 gives tel:02887654321, and
		// i = 1 gives tel:02887654322.
		for (int i = 0; i < 2; i++) {
			Spanned tel = (Spanned) ((TextView) tels.getChildAt(i)).getText();
			assertEquals("tel:0288765432" + (i + 1), tel.getSpans(0, tel.length(), URLSpan.class)[0].getURL());
		}
		// Tapping the header image opens the image screen, which loads its picture after it opens,
		// hence the wait for a drawable.
		click(intro, R.id.hospital_intro_head_image);
		HosptialFloorActivity logo = follow(intro, HosptialFloorActivity.class);
		ImageView image = (ImageView) logo.findViewById(R.id.hospital_floor_image);
		await(() -> image.getDrawable() != null);
	}

	@Test
	public void floorsTableAndPlanOrItsAbsence() throws Exception {
		// The same hospital record feeds both halves; removing a key from it gives the case
		// without a plan.
		JSONObject hospital = hospital();
		HospitalFloorsActivity floors = floors(hospital);
		assertEquals("医院科室导航 楼层导航", shown(floors, R.id.uikit_header_title, R.id.uikit_header_right));
		// Header cells "科室" and "位置" come first, then rows pairing a department with its place,
		// such as 心血管内科 with 门诊楼3楼东区.
		assertTrue(text(floors, "科室") != null && text(floors, "位置") != null);
		assertTrue(text(floors, "心血管内科") != null && text(floors, "门诊楼3楼东区") != null);
		assertTrue(text(floors, "儿科楼1楼") != null);
		click(floors, R.id.uikit_header_right);
		// The plan's file name travels to the image screen in the "data" extra.
		assertTrue(follow(floors, HosptialFloorActivity.class).getIntent().getStringExtra("data").contains("hospital-floors.png"));

		// Without "planegraph" the same header button only shows a toast, and no activity is
		// started.
		hospital.remove("planegraph");
		HospitalFloorsActivity none = floors(hospital);
		click(none, R.id.uikit_header_right);
		assertEquals("医院没有平面导航图！", toast());
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void guideAndNearbyHandTheLocationToTheMapApp() throws Exception {
		JSONObject hospital = hospital();
		HospitalIntroActivity intro = start(HospitalIntroActivity.class, "医院介绍", hospital.toString());
		click(intro, R.id.hospital_intro_guide_button);
		HospitalGuideActivity guide = follow(intro, HospitalGuideActivity.class);
		// The guide screen starts the map intent straight away and finishes, so it only hands on
		// the location.
		Intent map = shadowOf(guide).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The geo URI is "lat,lng" followed by the hospital name, URI-encoded, as the query.
		assertEquals("geo:30.6412,104.0643?q=" + Uri.encode("示例市第一人民医院"), map.getDataString());
		assertTrue(guide.isFinishing());
		click(intro, R.id.hospital_intro_around_button);
		map = shadowOf(follow(intro, HospitalAroundActivity.class)).getNextStartedActivity();
		// The nearby screen sends the same point but with the query 商户.
		assertEquals("geo:30.6412,104.0643?q=" + Uri.encode("商户"), map.getDataString());

		// Without "location" the intro warns as it opens, and both map buttons then start nothing.
		hospital.remove("location");
		HospitalIntroActivity nowhere = start(HospitalIntroActivity.class, "医院介绍", hospital.toString());
		assertEquals("医院没有位置信息！", toast());
		click(nowhere, R.id.hospital_intro_guide_button);
		click(nowhere, R.id.hospital_intro_around_button);
		assertNull(shadowOf(nowhere).getNextStartedActivity());
	}

	@Test
	public void navigationScreenHeaderAndFloorEntry() throws Exception {
		HospitalNavigationActivity nav = start(HospitalNavigationActivity.class, "医院导航", hospital().toString());
		// This header joins the two numbers with a comma in their dashed form, unlike the tel:
		// links.
		assertEquals("示例市第一人民医院 地址:示例市人民南路一段88号 电话:028-87654321,028-87654322", shown(nav,
				R.id.hospital_intro_name_text, R.id.hospital_intro_address_text, R.id.hospital_intro_tel_text));
		assertTrue(shown(nav, R.id.hospital_intro_bus_text).startsWith("线路:地铁1号线"));
		click(nav, R.id.floor_navigation_rel);
		HospitalFloorsActivity floors = next(nav, HospitalFloorsActivity.class);
		assertEquals("楼层平面图", shown(floors, R.id.uikit_header_right));
		assertTrue(text(floors, "门诊楼2楼西区") != null);
	}

	@Test
	public void sicknessDepartmentAndItsBookingOrNone() throws Exception {
		SicknessDetailForSymptomActivity s = start(SicknessDetailForSymptomActivity.class, "胸闷心悸",
				"{\"id\":\"901\",\"name\":\"胸闷心悸\"}");
		// The department and its address come from a server lookup by sickness id 901, so the test
		// waits for the name.
		await(() -> "心血管内科".equals(shown(s, R.id.sickness_detail_department_display)));
		assertEquals("门诊楼3楼东区", shown(s, R.id.sickness_detail_address_display));
		click(s, R.id.btn_hospitalregister);
		DepartmentRegisterActivity3 dept = follow(s, DepartmentRegisterActivity3.class);
		// The booking screen is ready when a slot reads "余30".
		await(() -> text(dept, "余30") != null);

		SicknessDetailForSymptomActivity none = start(SicknessDetailForSymptomActivity.class, "头晕",
				"{\"id\":\"999\",\"name\":\"头晕\"}");
		// The lookup has to finish before the click, or the toast below would not be the one
		// checked.
		settle();
		click(none, R.id.btn_hospitalregister);
		assertEquals("暂无该科室", toast());
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	/**
	 * Opens the floor table from a fresh introduction built from the given record, so each call
	 * reflects any keys removed from it.
	 */
	private HospitalFloorsActivity floors(JSONObject hospital) throws Exception {
		HospitalIntroActivity intro = start(HospitalIntroActivity.class, "医院介绍", hospital.toString());
		click(intro, R.id.hospital_intro_floor_button);
		return next(intro, HospitalFloorsActivity.class);
	}

	/** The sections' grid as the home tile opens it. */
	private DepartmentListActivity2 tile(int id) {
		// The home screen may start activities while it sets up; the loop pops them from
		// Robolectric's queue so that the next started activity is the one opened by the tile.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		click(home, id);
		return next(home, DepartmentListActivity2.class);
	}

	/**
	 * Fetches the hospital record straight from the server rather than through a screen.
	 */
	private JSONObject hospital() throws Exception {
		return request("{\"request_type\":769}");
	}
}
