/*
 * A registration order flattened from nested JSON. The constructor pulls the hospital, department,
 * doctor, patient and expect sub-objects into flat fields. toJson rebuilds the same nesting and
 * keys, so a record read from a list can be sent back whole as a request body. Only keys the
 * constructor reads survive the round trip; any others in the reply are lost. There are no
 * setters, so a record is fixed after it is read.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 挂号记录，与 1024 的回复同形：预约的时段在 expect 里，科室、医生、就诊人、医院各是一个对象。
 * 5121 的 items 和“我的挂号”记录都是这个样子，toJson() 作为退号（1028）的请求实体。
 */
public class RegisterData {

	private String id;
	/** 取号密码 */
	private String password;
	/** 下单时间 */
	private String created;
	/** 1 预约，9 已就诊，见 RegisterDetailActivity */
	private int status;
	/** 支付状态：0 未支付，2 支付完成，… */
	private int orderStatus;
	/** 服务器当天的日期 yyyy-MM-dd，凭证只在就诊当天可用 */
	private String nowdate;
	private String hospName;
	private String depName;
	private String depAddress;
	private String drName;
	private String drTitle;
	private String name;
	private String phone;
	private String card;
	/** 1 男，0 女 */
	private String sex;
	private String date;
	private String time;
	private String day;
	private int shift;
	/** 第几号 */
	private String index;
	private String serviceFee;
	private String regFee;
	private String cost;

	public RegisterData(JSONObject json) {
		id = JsonUtils.getStr(json, "id");
		password = JsonUtils.getStr(json, "password");
		created = JsonUtils.getStr(json, "created");
		status = JsonUtils.getInt(json, "status");
		// The key is "order_status" with an underscore, unlike the camelCase keys around it, and
		// toJson writes it back under the same key. Its getter is getorder_status.
		orderStatus = JsonUtils.getInt(json, "order_status");
		nowdate = JsonUtils.getStr(json, "nowdate");
		// Only the hospital's name is kept from its sub-object.
		hospName = JsonUtils.getStr(JsonUtils.getJson(json, "hospital"), "name");
		JSONObject dep = JsonUtils.getJson(json, "department");
		depName = JsonUtils.getStr(dep, "name");
		depAddress = JsonUtils.getStr(dep, "address");
		JSONObject doc = JsonUtils.getJson(json, "doctor");
		drName = JsonUtils.getStr(doc, "name");
		drTitle = JsonUtils.getStr(doc, "title");
		JSONObject pat = JsonUtils.getJson(json, "patient");
		name = JsonUtils.getStr(pat, "name");
		phone = JsonUtils.getStr(pat, "phone");
		card = JsonUtils.getStr(pat, "card");
		sex = JsonUtils.getStr(pat, "sex");
		JSONObject expect = JsonUtils.getJson(json, "expect");
		date = JsonUtils.getStr(expect, "date");
		time = JsonUtils.getStr(expect, "time");
		day = JsonUtils.getStr(expect, "day");
		// The shift is read as an int, while every other value in expect is read as text.
		shift = JsonUtils.getInt(expect, "shift");
		index = JsonUtils.getStr(expect, "index");
		serviceFee = JsonUtils.getStr(expect, "serviceFee");
		regFee = JsonUtils.getStr(expect, "regFee");
		cost = JsonUtils.getStr(expect, "cost");
	}

	public String getID() {
		return id;
	}

	public String getPassword() {
		return password;
	}

	public String getXdTime() {
		return created;
	}

	public int getStatus() {
		return status;
	}

	public int getorder_status() {
		return orderStatus;
	}

	public String getNowdate() {
		return nowdate;
	}

	public String getHospName() {
		return hospName;
	}

	public String getDepName() {
		return depName;
	}

	public String getDepAddress() {
		return depAddress;
	}

	public String getDrName() {
		return drName;
	}

	public String getDrTitle() {
		return drTitle;
	}

	/** 就诊人姓名 */
	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getCard() {
		return card;
	}

	/** "男"/"女"；没有性别时为 null */
	public String getSex() {
		// "1" maps to "男" and "0" maps to "女". Any other value, including null, is returned
		// unchanged; for example, "2" is shown as "2".
		return "1".equals(sex) ? "男" : "0".equals(sex) ? "女" : sex;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getDay() {
		return day;
	}

	/** 1 上午，2 下午，12 中午，4 晚上 */
	public int getShift() {
		return shift;
	}

	public String getIndex() {
		return index;
	}

	public String getService_fee() {
		return serviceFee;
	}

	public String getReg_fee() {
		return regFee;
	}

	public String getCost() {
		return cost;
	}

	/**
	 * Every key and nesting level mirrors the constructor, so a key renamed in one place must be
	 * renamed in the other or the round trip breaks.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "id", id);
		JsonUtils.put(json, "password", password);
		JsonUtils.put(json, "created", created);
		JsonUtils.put(json, "status", status);
		JsonUtils.put(json, "order_status", orderStatus);
		JsonUtils.put(json, "nowdate", nowdate);
		// Each sub-object is built by chaining JsonUtils.put, and the value it returns is used as
		// the object to fill and attach.
		JsonUtils.put(json, "hospital", JsonUtils.put(new JSONObject(), "name", hospName));
		JSONObject dep = JsonUtils.put(new JSONObject(), "name", depName);
		JsonUtils.put(json, "department", JsonUtils.put(dep, "address", depAddress));
		JSONObject doc = JsonUtils.put(new JSONObject(), "name", drName);
		JsonUtils.put(json, "doctor", JsonUtils.put(doc, "title", drTitle));
		JSONObject pat = JsonUtils.put(new JSONObject(), "name", name);
		JsonUtils.put(pat, "phone", phone);
		JsonUtils.put(pat, "card", card);
		JsonUtils.put(json, "patient", JsonUtils.put(pat, "sex", sex));
		// The fields from expect go back in the same flat sub-object they were read from; shift
		// stays an int.
		JSONObject expect = JsonUtils.put(new JSONObject(), "date", date);
		JsonUtils.put(expect, "time", time);
		JsonUtils.put(expect, "day", day);
		JsonUtils.put(expect, "shift", shift);
		JsonUtils.put(expect, "index", index);
		JsonUtils.put(expect, "serviceFee", serviceFee);
		JsonUtils.put(expect, "regFee", regFee);
		JsonUtils.put(json, "expect", JsonUtils.put(expect, "cost", cost));
		return json;
	}
}
