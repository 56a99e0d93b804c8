/*
 * Holds one news list entry read from flat JSON keys: id, title, creation time, image url and
 * summary. It has no setters. parseMediaArticleListData turns the "items" array into these
 * entries.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯列表的一项（3074-3080 医院动态等，3088 体检）。
 */
public class MediaArticleListData {

	private String id;
	private String title;
	/** yyyy-MM-dd HH:mm:ss */
	private String createdTime;
	private String imageUrl;
	private String summary;

	public MediaArticleListData(JSONObject json) {
		id = JsonUtils.getStr(json, "id");
		title = JsonUtils.getStr(json, "title");
		createdTime = JsonUtils.getStr(json, "createdTime");
		imageUrl = JsonUtils.getStr(json, "imageUrl");
		summary = JsonUtils.getStr(json, "summary");
	}

	public String getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returned as the string from the JSON; no date parsing happens here.
	 */
	public String getCreatedTime() {
		return createdTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getSummary() {
		return summary;
	}

	/** 保持服务器的顺序（最新的在前） */
	public static List<MediaArticleListData> parseMediaArticleListData(JSONObject json) {
		List<MediaArticleListData> list = new ArrayList<MediaArticleListData>();
		JSONArray items = JsonUtils.getJsonArray(json, "items");
		// A missing "items" array gives an empty list; entries that getJson cannot read as objects
		// are skipped, and the rest keep array order.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = JsonUtils.getJson(items, i);
			if (item != null) {
				list.add(new MediaArticleListData(item));
			}
		}
		return list;
	}
}
