/*
 * One department record, filled from whichever keys a reply carries. All seven string fields are
 * read from every object, toJson writes all seven back, and parseDepartmentListData builds one
 * instance per usable item of "items". Getter names keep their lower-case form as they stand, e.g.
 * getsectId.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 科室。大科室（770 op 1：sectId, sectName, sectSummary）、小科室（921：deptId, deptName）
 * 和带位置的科室（770 op 3、1033、1556：name, address）共用此类，各自只填自己的键。
 */
public class DepartmentData {

	private String sectId;
	private String sectName;
	private String sectSummary;
	private String deptId;
	private String deptName;
	private String name;
	private String address;

	/**
	 * Every key is read whatever the reply's kind, so keys the reply lacks are left as
	 * JsonUtils.getStr returns them for a missing key.
	 */
	public DepartmentData(JSONObject json) {
		sectId = JsonUtils.getStr(json, "sectId");
		sectName = JsonUtils.getStr(json, "sectName");
		sectSummary = JsonUtils.getStr(json, "sectSummary");
		deptId = JsonUtils.getStr(json, "deptId");
		deptName = JsonUtils.getStr(json, "deptName");
		name = JsonUtils.getStr(json, "name");
		address = JsonUtils.getStr(json, "address");
	}

	public String getsectId() {
		return sectId;
	}

	public String getsectName() {
		return sectName;
	}

	public String getsectSummary() {
		return sectSummary;
	}

	public String getdeptId() {
		return deptId;
	}

	public String getdeptName() {
		return deptName;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Writes the same seven keys the constructor reads, so toJson of a parsed object carries the
	 * same key set back out.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "sectId", sectId);
		JsonUtils.put(json, "sectName", sectName);
		JsonUtils.put(json, "sectSummary", sectSummary);
		JsonUtils.put(json, "deptId", deptId);
		JsonUtils.put(json, "deptName", deptName);
		JsonUtils.put(json, "name", name);
		return JsonUtils.put(json, "address", address);
	}

	public static List<DepartmentData> parseDepartmentListData(JSONObject json) {
		List<DepartmentData> list = new ArrayList<DepartmentData>();
		JSONArray items = JsonUtils.getJsonArray(json, "items");
		// No "items" array gives an empty list; items that getJson cannot read as objects are
		// skipped.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = JsonUtils.getJson(items, i);
			if (item != null) {
				list.add(new DepartmentData(item));
			}
		}
		return list;
	}
}
