/*
 * Holds one knowledge article parsed from a JSON object, with its image kept as a nested Image
 * around the url. parseKnowledgeArticleListData builds one instance per usable object in the
 * "items" array.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 知识库文章。经 Gson 序列化作为请求实体（1285 文章详情、1038 收藏），字段名即 JSON 键。
 */
public class ArticleData {

	/** 文章图片：{"url": …} */
	public static class Image {
		private String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private String id;
	private String title;
	private String description;
	private Image image;
	private String boardId;
	private String boardName;

	public ArticleData(JSONObject json) {
		id = JsonUtils.getStr(json, "id");
		title = JsonUtils.getStr(json, "title");
		description = JsonUtils.getStr(json, "description");
		image = new Image(JsonUtils.getStr(JsonUtils.getJson(json, "image"), "url"));
		boardId = JsonUtils.getStr(json, "boardId");
		boardName = JsonUtils.getStr(json, "boardName");
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** 不为 null：没有图片时 url 为 null */
	public Image getImage() {
		return image;
	}

	public String getBoardId() {
		return boardId;
	}

	public String getBoardName() {
		return boardName;
	}

	public static List<ArticleData> parseKnowledgeArticleListData(JSONObject json) {
		List<ArticleData> list = new ArrayList<ArticleData>();
		JSONArray items = JsonUtils.getJsonArray(json, "items");
		// A reply without an "items" array gives an empty list. Entries for which getJson returns
		// null are skipped, so the list can be shorter than the array.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = JsonUtils.getJson(items, i);
			if (item != null) {
				list.add(new ArticleData(item));
			}
		}
		return list;
	}
}
