/*
 * One time slot of a schedule. parseScheduleData keeps every position of the items array, empty
 * slots included, so callers can find a day and shift by index alone. getDay fills in the weekday
 * from the date when the reply leaves it out, and stores the result in the field.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排班的一个时段（775 医生排班、771 科室排班）。
 */
public class ScheduleData {

	/** 排班表里的一格：行是日期，列是时段 */
	public static class Index {
	}

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one. Calendar numbers Sunday as 1 through Saturday as
	 * 7, so Sunday is index 0.
	 */
	private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	private String id;
	/** yyyy-MM-dd */
	private String date;
	/** 星期几 */
	private String day;
	/** 时段：1 上午，2 下午，12 中午，4 晚上 */
	private int shift;
	private String cost;
	/** 剩余号数 */
	private int remain;
	/** 格子里显示的说明，空时显示状态的说明 */
	private String desc;
	/** 见 ScheduleConstants，1 可预约 */
	private int state;

	public ScheduleData(JSONObject json) {
		id = JsonUtils.getStr(json, "id");
		date = JsonUtils.getStr(json, "date");
		day = JsonUtils.getStr(json, "day");
		shift = JsonUtils.getInt(json, "shift");
		cost = JsonUtils.getStr(json, "cost");
		remain = JsonUtils.getInt(json, "remain");
		desc = JsonUtils.getStr(json, "desc");
		state = JsonUtils.getInt(json, "state");
	}

	public String getID() {
		return id;
	}

	public String getDate() {
		return date;
	}

	/** 没有给出星期时由日期算出 */
	public String getDay() {
		// Computes the weekday only when the reply gave none. A date that falls on a Monday gives
		// DAY_OF_WEEK 2 and therefore index 1.
		if (day == null && date != null) {
			try {
				Calendar c = Calendar.getInstance();
				c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
				// The computed name is stored in day, so later calls skip the parse. If the parse
				// fails, day stays null and the next call tries again.
				day = WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return day;
	}

	public int getShift() {
		return shift;
	}

	public String getCost() {
		return cost;
	}

	public int getRemain() {
		return remain;
	}

	public String getDesc() {
		return desc;
	}

	public int getState() {
		return state;
	}

	/**
	 * 解析 items：每天连续 4 个时段，偏移 0-3 依次是上午(1)、下午(2)、中午(12)、晚上(4)。
	 * 没有排班的时段是 JSON null，在列表里保留为 null，所以第 n 天从下标 4n 开始。
	 */
	public static List<ScheduleData> parseScheduleData(JSONObject json) {
		List<ScheduleData> list = new ArrayList<ScheduleData>();
		JSONArray items = JsonUtils.getJsonArray(json, "items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = JsonUtils.getJson(items, i);
			// The null is added so positions stay fixed. With two days, eight items give eight
			// entries, and the second day's evening slot is list.get(7) even when earlier slots
			// are empty.
			list.add(item == null ? null : new ScheduleData(item));
		}
		return list;
	}
}
