/*
 * Books two visits through direct server requests, one today and one tomorrow. In the certificate
 * list it then checks that the doctor's confirmation works only for today's visit and marks that
 * visit used, while the other stays open.
 */
package com.wellebex.lib.activity.certificate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.wellebex.hospitalcloudclient.activity.MainActivity;
import com.wellebex.lib.R;
import com.wellebex.testing.ServerTestCase;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Visit certificates: the list, the doctor's confirmation on the day, and the refusal on another day. */
public class CertificatesTest extends ServerTestCase {

	@Test
	public void certificateIsConfirmedOnlyOnItsDay() throws Exception {
		signIn();
		JSONObject today = book(LocalDate.now(), "201");
		book(LocalDate.now().plusDays(1), "202");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(home, R.id.main_tile_certificate);
		CertificateListAcitvity a = follow(home, CertificateListAcitvity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_certificate_list);
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		View row = lv.getAdapter().getView(0, null, lv);
		// Row 0 is today's booking, and its line ends with the password from the server's booking
		// reply and the confirm label.
		assertEquals("心血管内科 张三 王建国 " + LocalDate.now() + "  上午  第1号 " + today.getString("password") + " 医生点击确认",
				shown(row, R.id.cert_department, R.id.cert_patient, R.id.cert_docname, R.id.cert_date,
						R.id.cert_order_code, R.id.doc_ok));

		lv.getAdapter().getView(1, null, lv).findViewById(R.id.doc_ok).performClick();
		// Tomorrow's row refuses confirmation with a use-on-the-day toast.
		assertEquals("请于预约就诊当天使用此凭证", toast());

		row.findViewById(R.id.doc_ok).performClick();
		DoctorClick click = follow(a, DoctorClick.class);
		click(click, R.id.ok);
		await(click::isFinishing);
		// The confirm screen's result is handed back to the list by hand, after which row 0 reads
		// used and row 1 is unchanged.
		shadowOf(a).receiveResult(click.getIntent(), shadowOf(click).getResultCode(), shadowOf(click).getResultIntent());
		await(() -> "已使用".equals(shown(lv.getAdapter().getView(0, null, lv), R.id.doc_ok)));
		assertEquals("医生点击确认", shown(lv.getAdapter().getView(1, null, lv), R.id.doc_ok));
	}

	/**
	 * Builds the slot id as "101", the date in eight-digit basic ISO form and "01", so each id is
	 * 13 characters long and differs only by day, then books that slot for the given patient and
	 * returns the server's reply.
	 */
	private JSONObject book(LocalDate date, String patient) {
		String slot = "101" + date.format(DateTimeFormatter.BASIC_ISO_DATE) + "01";
		return request("{\"request_type\":1024,\"request_entity\":{\"expect\":{\"id\":\""
				+ slot + "\"},\"patient\":{\"id\":\"" + patient + "\"}}}");
	}
}
