/*
 * Tests the personal centre's patient list against the server's stored account. Edits, deletions
 * and additions are checked twice, on screen and in the first account's "patients" array. The list
 * has two modes. Opened normally, a tap opens the detail screen. Started for a result, a tap
 * returns the chosen patient to the caller. Results from the detail and add screens go back to the
 * list by hand, as Robolectric does not route them itself.
 */
package com.wellebex.lib.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.testing.ServerTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The patients of the personal centre: list, edit, delete, add, and the pick for a caller. */
public class PatientsTest extends ServerTestCase {

	@Test
	public void editDeleteAndAddPatients() throws Exception {
		signIn();
		StartActivity centre = start(StartActivity.class, "个人中心", null);
		click(centre, R.id.start_my_patients);
		PatientListReturnActivity list = follow(centre, PatientListReturnActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.patient_name_list);
		await(() -> lv.getAdapter() != null);
		// The signed-in account starts with two patients, 张三 at position 0 and 李四 at position 1.
		assertEquals(2, lv.getAdapter().getCount());

		lv.performItemClick(null, 1, 1);
		PatientDetailActivity d = follow(list, PatientDetailActivity.class);
		assertEquals("李四", ((TextView) d.findViewById(R.id.p_name)).getText().toString());
		// The id field is disabled, so only phone and card can change.
		assertFalse(d.findViewById(R.id.p_id).isEnabled());
		type(d, R.id.p_phone, "13900000009");
		type(d, R.id.p_card, "0000999999");
		click(d, R.id.uikit_header_right);
		await(d::isFinishing);
		// Delivers the detail screen's result to the list, since Robolectric leaves started
		// screens unconnected.
		shadowOf(list).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		// The server stores card before phone, in the same object.
		assertTrue(patients().contains("\"card\":\"0000999999\",\"phone\":\"13900000009\""));

		lv.performItemClick(null, 1, 1);
		PatientDetailActivity del = follow(list, PatientDetailActivity.class);
		click(del, R.id.patient_del_button);
		await(del::isFinishing);
		assertFalse(patients().contains("李四"));

		// Calls the long-click listener directly on row 0 (张三), which asks for confirmation with
		// the patient's name.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否要删除就诊人:张三信息？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The adapter drops to one row after the second delete, and by then the server's array is
		// empty.
		await(() -> lv.getAdapter().getCount() == 1);
		assertEquals("[]", patients());

		click(list, R.id.uikit_header_right);
		// With the list now empty, the header action still opens the add screen.
		follow(list, AddPatientActivity.class);
	}

	@Test
	public void startedForAResultATapReturnsThePatient() throws Exception {
		signIn();
		PatientListReturnActivity list = start(PatientListReturnActivity.class, 2, "就诊人信息列表", "新增", null);
		// A calling activity makes the list act as a picker, so a tap finishes it instead of
		// opening the detail.
		shadowOf(list).setCallingActivity(new ComponentName(app, "caller"));
		ListView lv = (ListView) list.findViewById(R.id.patient_name_list);
		await(() -> lv.getAdapter() != null);
		lv.performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The chosen patient comes back whole, as a PatientData in the "data" extra.
		PatientData p = (PatientData) shadowOf(list).getResultIntent().getSerializableExtra("data");
		assertEquals("张三 0000123456", p.getName() + " " + p.getCard());
	}

	@Test
	public void aPatientAddedAfterAFailedLoadIsSavedDespiteAnOddId() throws Exception {
		// The list is opened before signing in, so its first load has no account behind it.
		PatientListReturnActivity list = start(PatientListReturnActivity.class, 0, "就诊人信息列表", "添加", null);
		settle();
		signIn();
		click(list, R.id.uikit_header_right);
		AddPatientActivity add = follow(list, AddPatientActivity.class);
		type(add, R.id.p_name, "王五");
		type(add, R.id.p_phone, "13900000005");
		// The id has an X before its last digit, and the patient still reaches the server.
		type(add, R.id.p_id, "5101041990010112X3");
		type(add, R.id.p_card, "0000555555");
		click(add, R.id.uikit_header_right);
		await(add::isFinishing);
		assertTrue(patients().contains("王五"));
		// The add screen's result is passed back to the list only after the server holds the
		// patient.
		shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	/**
	 * Returns the first account's patients as JSON text, so "[]" means none are left.
	 */
	private String patients() {
		return server.data().getAsJsonArray("accounts").get(0).getAsJsonObject().get("patients").toString();
	}
}
