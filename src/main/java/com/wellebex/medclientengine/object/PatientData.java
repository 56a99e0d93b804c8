/*
 * A patient record that passes between the server's JSON and the screens. The JSON constructor
 * reads six keys, the setters edit the record, and toJson writes the same six keys back.
 * parsePatientData builds a list from a reply's "items". The no-argument constructor leaves every
 * string null and sex at 0, ready to be filled through the setters before toJson.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 就诊人。作为 Intent 的 "data" 传递，所以可序列化。
 */
public class PatientData implements Serializable {

	/**
	 * Kept fixed so that an instance put into an Intent deserializes against this class; it should
	 * change if the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/** 就诊人记录的 id（服务器分配） */
	private String id;
	private String name;
	/** 身份证号 */
	private String idNumber;
	/** 就诊卡号 */
	private String card;
	private String phone;
	/** 1 男，0 女 */
	public int sex;

	public PatientData() {
	}

	public PatientData(JSONObject json) {
		id = JsonUtils.getStr(json, "id");
		name = JsonUtils.getStr(json, "name");
		idNumber = JsonUtils.getStr(json, "idNumber");
		card = JsonUtils.getStr(json, "card");
		phone = JsonUtils.getStr(json, "phone");
		sex = JsonUtils.getInt(json, "sex");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 身份证号 */
	public String getID() {
		return idNumber;
	}

	/**
	 * Writes idNumber, the identity-card number; the server record id is set only through setId.
	 */
	public void setID(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * Writes exactly the keys the JSON constructor reads, so new PatientData(p.toJson()) rebuilds
	 * the same record, sex included.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "id", id);
		JsonUtils.put(json, "name", name);
		JsonUtils.put(json, "idNumber", idNumber);
		JsonUtils.put(json, "card", card);
		JsonUtils.put(json, "phone", phone);
		return JsonUtils.put(json, "sex", sex);
	}

	/**
	 * Returns an empty list when "items" is missing, and skips entries that are not objects, as
	 * the other parse methods do.
	 */
	public static List<PatientData> parsePatientData(JSONObject json) {
		List<PatientData> list = new ArrayList<PatientData>();
		JSONArray items = JsonUtils.getJsonArray(json, "items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = JsonUtils.getJson(items, i);
			if (item != null) {
				list.add(new PatientData(item));
			}
		}
		return list;
	}
}
