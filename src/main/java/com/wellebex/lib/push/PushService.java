/*
 * Asks the server for push messages newer than the newest one stored, and stores each returned
 * item through DBManager. The outcome reaches a listener on the main thread through
 * JsonResultHandler. The stored list, ordered newest first, supplies the "since" marker. Every
 * reply item is inserted and handed on. An empty reply and a failed request both end in
 * onNoNewPushData.
 */
package com.wellebex.lib.push;

import android.content.Context;

import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.object.ConsultationDetailData;
import com.wellebex.medclientengine.object.PushData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Fetches the push messages newer than those held (3589) and keeps them in the message store. */
public class PushService {

	public interface IPushDataResultListener {
		void onPushDataReceived(ArrayList<PushData> pushList, ArrayList<ConsultationDetailData> consultationList);

		void onNoNewPushData();
	}

	public static void requestPushData(final Context context, final IPushDataResultListener listener) {
		ArrayList<PushData> held = DBManager.getInstance().queryMsgPushData(context);
		// queryMsgPushData sorts newest first, so element 0 holds the newest id; with nothing
		// stored, "since" is sent as an empty string.
		JSONObject entity = JsonUtils.put(new JSONObject(), "since", held.isEmpty() ? "" : held.get(0).getId());
		JSONObject req = JsonUtils.put(new JSONObject(), "request_type", 3589);
		CloudUtils.sendRequests(context, false, JsonUtils.put(req, "request_entity", entity), new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				ArrayList<PushData> pushes = new ArrayList<PushData>();
				JSONArray items = JsonUtils.getJsonArray(json, "items");
				for (int i = 0; items != null && i < items.length(); i++) {
					PushData push = new PushData(JsonUtils.getJson(items, i));
					DBManager.getInstance().insertPush(context, push);
					pushes.add(push);
				}
				if (pushes.isEmpty()) {
					listener.onNoNewPushData();
				} else {
					// The consultation list passed here is a new empty list.
					listener.onPushDataReceived(pushes, new ArrayList<ConsultationDetailData>());
				}
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				// A failure is reported to the listener as no new data first; then the base
				// handler shows the reply's "msg".
				listener.onNoNewPushData();
				super.onFailure(statusCode, json);
			}
		});
	}
}
