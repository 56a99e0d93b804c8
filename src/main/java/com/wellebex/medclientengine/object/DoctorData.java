/*
 * Holds one doctor parsed from JSON. The nested image.url is flattened into a plain string, expert
 * is read as an int, and stored is read as a boolean. toJson rebuilds the same keys and nests the
 * image again. parseDoctorListData makes one instance per usable object in "items". The setters
 * change the fields that toJson then sends.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生（773 详情，780/774/1033 列表）。toJson() 作为关注（1035/1036）和排班（775）的请求实体。
 */
public class DoctorData {

	private String id;
	private String depId;
	private String name;
	/** 职称 */
	private String title;
	private String goodAt;
	private String depName;
	private String hosId;
	private String hosName;
	/** 头像 URL，JSON 里是 image.url */
	private String image;
	/** 非 0 为特需专家 */
	private int expert;
	/** 挂号费 */
	private String cost;
	/** 是否已关注 */
	private boolean stored;

	public DoctorData(JSONObject json) {
		id = JsonUtils.getStr(json, "id");
		depId = JsonUtils.getStr(json, "depId");
		name = JsonUtils.getStr(json, "name");
		title = JsonUtils.getStr(json, "title");
		goodAt = JsonUtils.getStr(json, "goodAt");
		depName = JsonUtils.getStr(json, "depName");
		hosId = JsonUtils.getStr(json, "hosId");
		hosName = JsonUtils.getStr(json, "hosName");
		// Reads "url" from the nested "image" object; toJson writes "image" back only when this is
		// non-null.
		image = JsonUtils.getStr(JsonUtils.getJson(json, "image"), "url");
		expert = JsonUtils.getInt(json, "expert");
		cost = JsonUtils.getStr(json, "cost");
		// stored is false when the key is absent.
		stored = JsonUtils.getBoolean(json, "stored", false);
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The accessor names read GoogAt as they stand, but they use the goodAt field and the "goodAt"
	 * key.
	 */
	public String getGoogAt() {
		return goodAt;
	}

	public void setGoogAt(String goodAt) {
		this.goodAt = goodAt;
	}

	public String getDepName() {
		return depName;
	}

	public String getHosId() {
		return hosId;
	}

	public String getHosName() {
		return hosName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getExpert() {
		return expert;
	}

	public void setExpert(int expert) {
		this.expert = expert;
	}

	public String getCost() {
		return cost;
	}

	public boolean isStored() {
		return stored;
	}

	public void setStored(boolean stored) {
		this.stored = stored;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "id", id);
		JsonUtils.put(json, "depId", depId);
		JsonUtils.put(json, "name", name);
		JsonUtils.put(json, "title", title);
		JsonUtils.put(json, "goodAt", goodAt);
		JsonUtils.put(json, "depName", depName);
		JsonUtils.put(json, "hosId", hosId);
		JsonUtils.put(json, "hosName", hosName);
		// Skipping null keeps toJson from writing an image object with a null url; a doctor whose
		// image is null gets no "image" key back.
		if (image != null) {
			JsonUtils.put(json, "image", JsonUtils.put(new JSONObject(), "url", image));
		}
		JsonUtils.put(json, "expert", expert);
		JsonUtils.put(json, "cost", cost);
		return JsonUtils.put(json, "stored", stored);
	}

	public static List<DoctorData> parseDoctorListData(JSONObject json) {
		List<DoctorData> list = new ArrayList<DoctorData>();
		JSONArray items = JsonUtils.getJsonArray(json, "items");
		// A reply without "items" gives an empty list; entries for which getJson returns null are
		// skipped, and the rest keep array order.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = JsonUtils.getJson(items, i);
			if (item != null) {
				list.add(new DoctorData(item));
			}
		}
		return list;
	}
}
