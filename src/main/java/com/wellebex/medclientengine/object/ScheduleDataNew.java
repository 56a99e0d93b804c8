/*
 * One doctor schedule entry, read by key from JSON, with the weekday and part of day kept as the
 * server's string codes. Unlike ScheduleData.parseScheduleData, parseToList drops entries that are
 * not objects. List positions therefore carry no meaning, and callers place each entry by its
 * schDate, weekType and dayType.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生的一个排班（773 回复的 items，供 RegDoctorSch 排成表）。
 */
public class ScheduleDataNew {

	private String schId;
	/** yyyy-MM-dd */
	private String schDate;
	/** "1"-"7"：星期一到星期日 */
	private String weekType;
	/** "1" 上午，"2" 下午，"12" 中午，"4" 晚上 */
	private String dayType;
	/** 总号数 */
	private int resNo;
	/** 剩余号数 */
	private int remainNo;
	private String cost;

	public ScheduleDataNew(JSONObject json) {
		schId = JsonUtils.getStr(json, "schId");
		schDate = JsonUtils.getStr(json, "schDate");
		weekType = JsonUtils.getStr(json, "weekType");
		dayType = JsonUtils.getStr(json, "dayType");
		resNo = JsonUtils.getInt(json, "resNo");
		remainNo = JsonUtils.getInt(json, "remainNo");
		cost = JsonUtils.getStr(json, "cost");
	}

	public String getSchId() {
		return schId;
	}

	public String getSchDate() {
		return schDate;
	}

	public String getWeekType() {
		return weekType;
	}

	public String getDayType() {
		return dayType;
	}

	public int getResNo() {
		return resNo;
	}

	public int getRemainNo() {
		return remainNo;
	}

	public String getCost() {
		return cost;
	}

	/**
	 * Returns an empty list when "items" is missing.
	 */
	public static List<ScheduleDataNew> parseToList(JSONObject json) {
		List<ScheduleDataNew> list = new ArrayList<ScheduleDataNew>();
		JSONArray items = JsonUtils.getJsonArray(json, "items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = JsonUtils.getJson(items, i);
			if (item != null) {
				list.add(new ScheduleDataNew(item));
			}
		}
		return list;
	}
}
