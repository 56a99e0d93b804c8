/*
 * A personal profile read from a reply. Nickname, address, company and phone can be edited. toJson
 * sends all five keys, so sex, which has neither getter nor setter, goes back exactly as it was
 * read.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 个人资料（516 的回复，521 整条提交）。电话和性别不在此修改，只随记录原样带回。
 */
public class PersonalData {

	private String nickname;
	private String phone;
	/**
	 * Kept as text here, while PatientData holds sex as an int.
	 */
	private String sex;
	private String address;
	private String company;

	public PersonalData(JSONObject json) {
		nickname = JsonUtils.getStr(json, "nickname");
		phone = JsonUtils.getStr(json, "phone");
		sex = JsonUtils.getStr(json, "sex");
		address = JsonUtils.getStr(json, "address");
		company = JsonUtils.getStr(json, "company");
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * Includes phone and sex even when only the nickname, address or company changed, so the
	 * record is always submitted whole.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "nickname", nickname);
		JsonUtils.put(json, "phone", phone);
		JsonUtils.put(json, "sex", sex);
		JsonUtils.put(json, "address", address);
		return JsonUtils.put(json, "company", company);
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
