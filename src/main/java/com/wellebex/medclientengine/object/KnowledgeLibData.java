/*
 * Holds one knowledge category as an id and a name, read from JSON and written back under the same
 * two keys. The list parser accepts either of two array keys.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 知识库分类（条目）。经 Gson 序列化作为请求实体，字段名即 JSON 键。
 */
public class KnowledgeLibData {

	private String id;
	private String name;

	public KnowledgeLibData(JSONObject json) {
		id = JsonUtils.getStr(json, "id");
		name = JsonUtils.getStr(json, "name");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only id and name are written, so toJson of a parsed category gives back just those two keys.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "id", id);
		return JsonUtils.put(json, "name", name);
	}

	/** 子分类列表（1282 的 categories）优先，否则取 items */
	public static List<KnowledgeLibData> parseKnowledgeLibListData(JSONObject json) {
		List<KnowledgeLibData> list = new ArrayList<KnowledgeLibData>();
		JSONArray items = JsonUtils.getJsonArray(json, "categories");
		// "items" is tried only when no "categories" array is found, so a reply with both uses
		// "categories" alone; with neither, the list is empty.
		if (items == null) {
			items = JsonUtils.getJsonArray(json, "items");
		}
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = JsonUtils.getJson(items, i);
			if (item != null) {
				list.add(new KnowledgeLibData(item));
			}
		}
		return list;
	}
}
