/*
 * Covers lab reports, queue calling with reminders, and fee queries. Each test goes through an
 * entry screen, fills the patient card form, and follows the activities it starts; where one
 * screen returns data to another, the test forwards the result by hand with receiveResult. The
 * queue tests read a row's text through texts, which joins every visible text view in the row. The
 * queue moves only through advanceQueues. A patient chosen once is prefilled by the next form of
 * the same kind.
 */
package com.wellebex.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclient.activity.MainActivity;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.cellsystem.CellSystemEnterValiCardActivity;
import com.wellebex.lib.activity.cellsystem.MakeCellRemindActivity;
import com.wellebex.lib.activity.cellsystem.MyCellListActivity;
import com.wellebex.lib.activity.free.FreeEnterActivity;
import com.wellebex.lib.activity.free.FreeValiCardActivity;
import com.wellebex.lib.activity.patient.PatientListReturnActivity;
import com.wellebex.lib.activity.report.MyCheckReportItemActivity;
import com.wellebex.lib.activity.report.MyCheckReportListActivity;
import com.wellebex.lib.activity.report.ReportEnterActivity;
import com.wellebex.lib.activity.report.ReportValiCardActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.testing.ServerTestCase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reports, queue calling and fees, through the screens against the server stand-in. */
public class ReportQueueFeeTest extends ServerTestCase {

	/**
	 * The name, card number and id number of the first stored patient, in the form shown returns
	 * for the three fields, which the forms must display after a patient is picked or a form is
	 * reopened.
	 */
	private static final String ZHANG = "张三 0000123456 510104198001011234";

	/**
	 * Set once before any test so that queue numbers stay put between calls, because
	 * queueReminderAndItsPush counts on every number change coming from advanceQueues.
	 */
	@BeforeClass
	public static void queuesStill() {
		System.setProperty("server.queue.seconds", "0");
	}

	/**
	 * Cleared after the class so the setting does not reach other test classes.
	 */
	@AfterClass
	public static void queuesMove() {
		System.clearProperty("server.queue.seconds");
	}

	@Test
	public void labReportsOfAPickedPatient() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(home, R.id.main_tile_report);
		ReportEnterActivity enter = next(home, ReportEnterActivity.class);
		assertEquals("报告查询", shown(enter, R.id.uikit_header_title));
		click(enter, R.id.report_sh_rela);
		assertEquals("检查报告单", shown(follow(enter, UnderConstructionActivity.class), R.id.uikit_header_title));
		click(enter, R.id.report_yx_rela);
		ReportValiCardActivity v = follow(enter, ReportValiCardActivity.class);
		// Submitting the empty form shows the tip layout instead of querying.
		click(v, R.id.submit_button);
		assertEquals(View.VISIBLE, v.findViewById(R.id.report_tip_layout_close).getVisibility());
		type(v, R.id.user_name, "李四");
		type(v, R.id.user_card, "0000123456");
		type(v, R.id.user_id_num, "510104198001011234");
		click(v, R.id.submit_button);
		// A patient with no reports gets only the no-report toast and stays on the form.
		await(() -> "暂无报告单信息！请稍后".equals(toast()));

		signIn();
		click(v, R.id.user_name);
		PatientListReturnActivity patients = follow(v, PatientListReturnActivity.class);
		// Marking the form as the caller lets the picker set its result, and the test then hands
		// that result to the form by hand through receiveResult.
		shadowOf(patients).setCallingActivity(v.getComponentName());
		ListView pl = (ListView) patients.findViewById(R.id.patient_name_list);
		await(() -> pl.getAdapter() != null);
		pl.performItemClick(null, 0, 0);
		shadowOf(v).receiveResult(patients.getIntent(), shadowOf(patients).getResultCode(), shadowOf(patients).getResultIntent());
		assertEquals(ZHANG, shown(v, R.id.user_name, R.id.user_card, R.id.user_id_num));
		click(v, R.id.submit_button);
		MyCheckReportListActivity list = next(v, MyCheckReportListActivity.class);
		assertEquals("张三 0000123456", shown(list, R.id.report_patient_name, R.id.report_patient_id));
		ListView rows = (ListView) list.findViewById(R.id.comlist);
		assertEquals("血常规 肝功能", text(rows, 0, R.id.item_check_list_title) + " " + text(rows, 1, R.id.item_check_list_title));
		rows.performItemClick(null, 0, 0);
		MyCheckReportItemActivity page = follow(list, MyCheckReportItemActivity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.report_webview)).getLastLoadedUrl();
		// The report page is fetched outside the web view with the cookie the app stored for its
		// URL, and the start-of-input delimiter reads the whole body so the test can look for the
		// blood-test title.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("血常规报告单"));

		// A new form of the same kind opens already filled with the patient picked above.
		ReportValiCardActivity again = start(ReportValiCardActivity.class, "检验报告单", "{\"reportType\":2}");
		assertEquals(ZHANG, shown(again, R.id.user_name, R.id.user_card, R.id.user_id_num));
		click(again, R.id.user_date_end);
		// Clicking the second entry of the year column and confirming sets the end date to one
		// year before today, as the wait below checks.
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((ViewGroup) picker.findViewById(R.id.year)).getChildAt(1).performClick();
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String yearAgo = LocalDate.now().minusYears(1).toString();
		await(() -> yearAgo.equals(shown(again, R.id.user_date_end)));
		click(again, R.id.submit_button);
		MyCheckReportListActivity none = next(again, MyCheckReportListActivity.class);
		// With that date range the report list shows its no-data image.
		assertEquals(View.VISIBLE, none.findViewById(R.id.img_no_data).getVisibility());
	}

	@Test
	public void queueReminderAndItsPush() throws Exception {
		// Submitting empty fields gives the incomplete-input toast.
		CellSystemEnterValiCardActivity enter = start(CellSystemEnterValiCardActivity.class, 17, "排队叫号", null, null);
		click(enter, R.id.submit_button);
		assertEquals("请输入完整的就诊人姓名和就诊卡号", toast());
		signIn();
		type(enter, R.id.user_name, "张三");
		type(enter, R.id.user_card, "0000123456");
		click(enter, R.id.submit_button);
		MyCellListActivity cells = follow(enter, MyCellListActivity.class);
		ListView list = (ListView) cells.findViewById(R.id.comlist);
		await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 reads own number 15, current call 8 and reminder off.
		assertEquals("王建国: 我的号码 15号 当前叫号 : 8 等待... 暂未开启提醒 关", row(list));

		switchRow(list);
		MakeCellRemindActivity remind = follow(cells, MakeCellRemindActivity.class);
		((ViewGroup) remind.findViewById(R.id.counts)).getChildAt(2).performClick();
		// The third entry of the count list is picked above, and confirming saves a reminder that
		// the row shows as number 10 once the result is handed back.
		click(remind, R.id.make_cell_confirm_btn);
		await(remind::isFinishing);
		assertEquals("添加成功！！！", toast());
		shadowOf(cells).receiveResult(remind.getIntent(), shadowOf(remind).getResultCode(), null);
		await(() -> row(list).endsWith("已开启提醒 第10号 开"));

		// Two advances take the current call from 8 to 10, the reminder's number, which must add a
		// push item.
		server.advanceQueues();
		server.advanceQueues();
		JSONObject[] reply = new JSONObject[1];
		CloudUtils.sendRequests(app, false, new JSONObject("{\"request_type\":3589,\"request_entity\":{}}"),
				new JsonResultHandler() {
					@Override
					protected void onSuccess(int statusCode, JSONObject json) {
						reply[0] = json;
					}
				});
		await(() -> reply[0] != null);
		JSONArray items = reply[0].getJSONArray("items");
		// The newest push is the last item, and it must carry task type 4 and queue number 10
		// inside its message content.
		JSONObject push = items.getJSONObject(items.length() - 1);
		assertEquals(4, push.getInt("taskType"));
		assertEquals(10, new JSONObject(push.getString("msgContent")).getInt("queueNum"));

		// Switching the reminder off leaves the row at current call 10 with no reminder.
		switchRow(list);
		await(() -> row(list).equals("王建国: 我的号码 15号 当前叫号 : 10 等待... 暂未开启提醒 关"));
		// Five more advances bring the current call from 10 to 15, the patient's own number, and
		// the header refresh shows it.
		for (int i = 0; i < 5; i++) {
			server.advanceQueues();
		}
		click(cells, R.id.uikit_header_right);
		await(() -> row(list).contains("当前叫号 : 15 受理..."));
		// Once the patient's own number has been reached, switching the reminder on again is
		// refused with the passed-number toast.
		switchRow(list);
		assertEquals("请注意就诊时间，非常抱歉您的号码已经过号！", toast());
	}

	@Test
	public void refreshShowsTheQueueAfterAFailedLoad() throws Exception {
		// The first load goes to an unreachable port so the error image shows, and after the host
		// is restored the header refresh must hide that image and show the list.
		AppConfig.setHost(app, "localhost:1");
		MyCellListActivity cells = start(MyCellListActivity.class, 17, "我的叫号", "刷新", "{\"n\":\"张三\",\"c\":\"0000123456\"}");
		await(() -> cells.findViewById(R.id.img_error).getVisibility() == View.VISIBLE);
		AppConfig.setHost(app, "localhost:" + server.getPort());
		click(cells, R.id.uikit_header_right);
		ListView list = (ListView) cells.findViewById(R.id.comlist);
		await(() -> list.getAdapter() != null);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, cells.findViewById(R.id.img_error).getVisibility());
	}

	@Test
	public void feeEntriesAndCardCheck() throws Exception {
		FreeEnterActivity enter = start(FreeEnterActivity.class, 18, "费用查询", null, null);
		StringBuilder titles = new StringBuilder();
		// Each of the four entries opens the same placeholder screen, told apart only by its
		// title.
		for (int id : new int[] {R.id.free_yj_door_rela, R.id.free_yj_in_hospital_rela, R.id.free_door_rela, R.id.free_in_hospital_rela}) {
			click(enter, id);
			titles.append(shown(follow(enter, UnderConstructionActivity.class), R.id.uikit_header_title)).append(' ');
		}
		assertEquals("门诊预交金额查询 住院预交金余额 门诊费用 住院费用 ", titles.toString());

		// Fee type 2 changes the hint of the card field, and submitting passes the name, card and
		// fee type on as the data extra.
		FreeValiCardActivity v = start(FreeValiCardActivity.class, 18, "住院预交金余额", null, "{\"freeType\":2}");
		assertEquals("住院号", ((TextView) v.findViewById(R.id.user_card)).getHint().toString());
		type(v, R.id.user_name, "张三");
		type(v, R.id.user_card, "ZY0001");
		click(v, R.id.submit_button);
		UnderConstructionActivity result = follow(v, UnderConstructionActivity.class);
		assertEquals("查询结果", shown(result, R.id.uikit_header_title));
		assertEquals("{\"n\":\"张三\",\"c\":\"ZY0001\",\"freeType\":2}", result.getIntent().getStringExtra("data"));

		// A form of fee type 3 comes prefilled with the values typed above but keeps the
		// card-number hint.
		FreeValiCardActivity again = start(FreeValiCardActivity.class, 18, "门诊费用", null, "{\"freeType\":3}");
		assertEquals("张三 ZY0001 就诊卡号", shown(again, R.id.user_name, R.id.user_card) + " "
				+ ((TextView) again.findViewById(R.id.user_card)).getHint());
	}

	/** The visible texts of the list's first row. */
	private static String row(ListView list) {
		// The trim removes the space that texts puts before the first text.
		return texts(list.getAdapter().getView(0, null, list)).trim();
	}

	/**
	 * Walks the view tree depth first. Any view that is not visible gives an empty string, so a
	 * hidden group drops its whole subtree, and each visible text view gives a space plus its
	 * trimmed text; buttons count because they extend TextView. For example, two visible labels
	 * "8" and "等待..." under one group give " 8 等待...", and other views give nothing.
	 */
	private static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return " " + ((TextView) v).getText().toString().trim();
		}
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/**
	 * Builds a fresh view for row 0 and clicks its reminder switch.
	 */
	private static void switchRow(ListView list) {
		list.getAdapter().getView(0, null, list).findViewById(R.id.button_clock_switch).performClick();
	}
}
