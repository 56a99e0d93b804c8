/*
 * Stores push messages in a SQLite table "push" keyed by id. The time and read flag are copied
 * into columns for sorting and counting, and the whole message is kept as JSON text. One
 * process-wide instance opens the database lazily from the application context, and every method
 * fetches the writable database first.
 */
package com.wellebex.medclientengine.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellebex.medclientengine.object.PushData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** The push messages received, kept in the app's database with their read flags. */
public class DBManager {

	/**
	 * Created eagerly when the class loads; the helper inside it is built on first database use.
	 */
	private static final DBManager sInstance = new DBManager();
	private SQLiteOpenHelper mHelper;
	private Context mContext;

	public static DBManager getInstance() {
		return sInstance;
	}

	/**
	 * Synchronized so that two threads do not each build a helper. A new helper is made only when
	 * none exists or when the application context differs from the one it was built with.
	 */
	private synchronized SQLiteDatabase getDatabase(Context context) {
		Context app = context.getApplicationContext();
		if (mHelper == null || mContext != app) {
			mContext = app;
			mHelper = new SQLiteOpenHelper(app, "medclient.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// Schema version 1. onUpgrade does nothing, so raising the version leaves the
					// old table as it is.
					db.execSQL("CREATE TABLE push (id TEXT PRIMARY KEY, time INTEGER, read INTEGER, json TEXT)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return mHelper.getWritableDatabase();
	}

	private static ContentValues values(PushData push) {
		ContentValues values = new ContentValues();
		values.put("id", push.getId());
		values.put("time", push.getTime());
		// The read flag is stored as 1 or 0, and getMsgPushNoReadCount matches it with the string
		// "0".
		values.put("read", push.isRead() ? 1 : 0);
		values.put("json", push.toJson().toString());
		return values;
	}

	public int getMsgPushNoReadCount(Context context) {
		Cursor c = getDatabase(context).rawQuery("SELECT COUNT(*) FROM push WHERE read = ?", new String[] {"0"});
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The messages, newest first. */
	public ArrayList<PushData> queryMsgPushData(Context context) {
		ArrayList<PushData> list = new ArrayList<PushData>();
		Cursor c = getDatabase(context).query("push", new String[] {"json"}, null, null, null, null,
				"time DESC, id DESC");
		try {
			while (c.moveToNext()) {
				list.add(new PushData(new JSONObject(c.getString(0))));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return list;
	}

	/** Keeps a message; one already kept is left as it is. */
	public void insertPush(Context context, PushData push) {
		getDatabase(context).insertWithOnConflict("push", null, values(push), SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void updatePush(Context context, PushData push) {
		// Rewrites every column of the row with that id, including the JSON, so a changed read
		// flag is saved in both places. An id with no row changes nothing.
		getDatabase(context).update("push", values(push), "id = ?", new String[] {push.getId()});
	}

	public void deletePush(Context context, PushData push) {
		getDatabase(context).delete("push", "id = ?", new String[] {push.getId()});
	}
}
