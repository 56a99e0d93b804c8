/*
 * One entry of the report list, with its patient held as a nested Patient object. The constructor
 * and toJson mirror each other, so the whole entry can be handed to another screen as JSON. That
 * includes url, which has no getter and so is reachable only through toJson. parseReportListData
 * builds the list from "items".
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报告单列表的一项（1796）。url 是报告页面，详情页从 toJson() 里读它。
 */
public class ReportListData {

	/** 报告所属的病人：{"patId", "name"} */
	public static class Patient {
		/**
		 * The Patient constructor and toJson are package-private, so only code in this package
		 * creates or writes them.
		 */
		private String patId;
		private String name;

		Patient(JSONObject json) {
			patId = JsonUtils.getStr(json, "patId");
			name = JsonUtils.getStr(json, "name");
		}

		public String getPatId() {
			return patId;
		}

		public String getName() {
			return name;
		}

		JSONObject toJson() {
			JSONObject json = new JSONObject();
			JsonUtils.put(json, "patId", patId);
			return JsonUtils.put(json, "name", name);
		}
	}

	private Patient patient;
	private String itemClass;
	private String checkTime;
	/**
	 * There is no getter; the detail page reads it from the "url" key of toJson().
	 */
	private String url;

	public ReportListData(JSONObject json) {
		// A Patient is always created, even when the "patient" key is absent, so getPatient never
		// returns null. toJson relies on this when it calls patient.toJson().
		patient = new Patient(JsonUtils.getJson(json, "patient"));
		itemClass = JsonUtils.getStr(json, "itemClass");
		checkTime = JsonUtils.getStr(json, "checkTime");
		url = JsonUtils.getStr(json, "url");
	}

	public Patient getPatient() {
		return patient;
	}

	public String getItemClass() {
		return itemClass;
	}

	public String getCheckTime() {
		return checkTime;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "patient", patient.toJson());
		JsonUtils.put(json, "itemClass", itemClass);
		JsonUtils.put(json, "checkTime", checkTime);
		return JsonUtils.put(json, "url", url);
	}

	public static List<ReportListData> parseReportListData(JSONObject json) {
		List<ReportListData> list = new ArrayList<ReportListData>();
		JSONArray items = JsonUtils.getJsonArray(json, "items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = JsonUtils.getJson(items, i);
			if (item != null) {
				list.add(new ReportListData(item));
			}
		}
		return list;
	}
}
