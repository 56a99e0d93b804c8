/*
 * Holds one queue entry read from a JSON object by key, and turns a reply's "items" array into a
 * list of such entries. The constructor copies each field as given. parseMyCellListData walks the
 * array and skips entries that are not objects, so a list position need not match an array
 * position.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排队叫号的一项（3585）：自己的号、当前叫到的号和叫号提醒。
 */
public class MyCellListData {

	private String queueId;
	/** 自己的号 */
	private int number;
	/** 当前叫到的号 */
	private int curNumber;
	private String curName;
	private String docName;
	/** 队列状态 0-7：暂停、等待、准备、受理、完成、放弃、退号、暂挂 */
	private int cellState;
	/** 1 = 已开启提醒 */
	private int isClock;
	/** 提醒的号 */
	private int remindNumber;

	public MyCellListData(JSONObject json) {
		queueId = JsonUtils.getStr(json, "queueId");
		number = JsonUtils.getInt(json, "number");
		curNumber = JsonUtils.getInt(json, "curNumber");
		curName = JsonUtils.getStr(json, "curName");
		docName = JsonUtils.getStr(json, "docName");
		cellState = JsonUtils.getInt(json, "cellState");
		isClock = JsonUtils.getInt(json, "isClock");
		remindNumber = JsonUtils.getInt(json, "remindNumber");
	}

	public String getQueueId() {
		return queueId;
	}

	public int getNumber() {
		return number;
	}

	/**
	 * The getter names getCurNnumber and getRmindNumber are spelled as shown; callers must use
	 * them as they stand, and they return curNumber and remindNumber.
	 */
	public int getCurNnumber() {
		return curNumber;
	}

	public String getCurName() {
		return curName;
	}

	public String getDocName() {
		return docName;
	}

	public int getCellState() {
		return cellState;
	}

	public int getIsClock() {
		return isClock;
	}

	public int getRmindNumber() {
		return remindNumber;
	}

	/**
	 * Always returns a list, never null. A reply without an "items" array ends the loop at once,
	 * because the null check sits in the loop condition ahead of length(). Such a reply gives an
	 * empty list.
	 */
	public static List<MyCellListData> parseMyCellListData(JSONObject json) {
		List<MyCellListData> list = new ArrayList<MyCellListData>();
		JSONArray items = JsonUtils.getJsonArray(json, "items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = JsonUtils.getJson(items, i);
			// A non-object entry is dropped instead of being added as null. For example, three
			// items with the middle one not an object give a two-element list.
			if (item != null) {
				list.add(new MyCellListData(item));
			}
		}
		return list;
	}
}
