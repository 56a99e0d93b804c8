/*
 * One push message. The constructor reads it from JSON, and toJson writes every field back, the
 * local read flag included, so a stored toJson result passed back through the constructor keeps
 * the flag. getContent chooses which text to return by message type.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 推送消息（3589）。read 是本地的已读标记，随记录保存在消息库里。
 */
public class PushData {

	private String psTempId;
	/** 0 文本，1 网页，4 叫号提醒 */
	private int taskType;
	private String title;
	private String content;
	/** 叫号提醒的内容：JSON 文本 {department, queueNum} */
	private String msgContent;
	private String httpsUrl;
	/** 毫秒 */
	private long time;
	private boolean read;

	public PushData(JSONObject json) {
		psTempId = JsonUtils.getStr(json, "psTempId");
		taskType = JsonUtils.getInt(json, "taskType");
		title = JsonUtils.getStr(json, "title");
		content = JsonUtils.getStr(json, "content");
		msgContent = JsonUtils.getStr(json, "msgContent");
		httpsUrl = JsonUtils.getStr(json, "httpsUrl");
		// optLong gives 0 when "time" is absent or not a number, and the null guard gives 0 for a
		// missing object.
		time = json == null ? 0 : json.optLong("time");
		// Passes false as the default, so a message whose JSON has no "read" key starts as unread.
		read = JsonUtils.getBoolean(json, "read", false);
	}

	public String getId() {
		return psTempId;
	}

	public int getMsgType() {
		return taskType;
	}

	public String getTitle() {
		return title;
	}

	/** 叫号提醒（4）返回 msgContent 的 JSON 文本，其他类型返回正文 */
	public String getContent() {
		// For example, taskType 4 returns the msgContent JSON text, which the caller must parse.
		// Any other type returns content, even when msgContent is also set.
		return taskType == 4 ? msgContent : content;
	}

	public long getTime() {
		return time;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "psTempId", psTempId);
		JsonUtils.put(json, "taskType", taskType);
		JsonUtils.put(json, "title", title);
		JsonUtils.put(json, "content", content);
		JsonUtils.put(json, "msgContent", msgContent);
		JsonUtils.put(json, "httpsUrl", httpsUrl);
		JsonUtils.put(json, "time", time);
		return JsonUtils.put(json, "read", read);
	}
}
