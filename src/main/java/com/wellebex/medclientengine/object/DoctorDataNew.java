/*
 * Holds one doctor from a date-based department query. It uses its own key names (docId,
 * mediLevel, headPhoto, isExpert) rather than DoctorData's, with the photo as a flat string, not a
 * nested image object. parseToList turns each usable item of "items" into one instance, in array
 * order.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按日期查询的科室医生（789）。
 */
public class DoctorDataNew {

	private String docId;
	private String name;
	/** 职称 */
	private String mediLevel;
	private String goodAt;
	/** 头像 URL */
	private String headPhoto;
	/** 非 0 为特需专家 */
	private int isExpert;

	public DoctorDataNew(JSONObject json) {
		docId = JsonUtils.getStr(json, "docId");
		name = JsonUtils.getStr(json, "name");
		mediLevel = JsonUtils.getStr(json, "mediLevel");
		goodAt = JsonUtils.getStr(json, "goodAt");
		headPhoto = JsonUtils.getStr(json, "headPhoto");
		// isExpert is read as an int; there are no setters, so an instance is fixed once parsed.
		isExpert = JsonUtils.getInt(json, "isExpert");
	}

	public String getDocId() {
		return docId;
	}

	public String getName() {
		return name;
	}

	public String getMediLevel() {
		return mediLevel;
	}

	public String getGoodAt() {
		return goodAt;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public int getIsExpert() {
		return isExpert;
	}

	public static List<DoctorDataNew> parseToList(JSONObject json) {
		List<DoctorDataNew> list = new ArrayList<DoctorDataNew>();
		JSONArray items = JsonUtils.getJsonArray(json, "items");
		// A reply without "items" gives an empty list; entries for which getJson returns null are
		// skipped.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = JsonUtils.getJson(items, i);
			if (item != null) {
				list.add(new DoctorDataNew(item));
			}
		}
		return list;
	}
}
