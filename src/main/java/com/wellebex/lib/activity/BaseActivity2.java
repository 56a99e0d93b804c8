/*
 * Base for screens that unwrap a nested JSON payload and pass style extras to every activity they
 * start. The final renderContentView calls initView, turns the payload's "data" string into a
 * JSONObject, keeps it, and hands it to fillData. onResume calls fillData again with that stored
 * object when needRefreshOnResume returns true. Both startActivity overloads turn the title,
 * right_icon and right_text extras into a style JSON in the "json" extra, then play a slide-in
 * animation.
 */
package com.wellebex.lib.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity2 extends BaseActivity {
	private JSONObject oriJson;

    @Override
    protected void gotoMainPage() {
        // 跳到当前任务栈的根界面
        ActivityManager mAm = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the most recent running task and restarts its root activity.
        ActivityManager.RunningTaskInfo rt = mAm.getRunningTasks(1).get(0);
        Intent i = new Intent();
        i.setComponent(rt.baseActivity);
        startActivity(i);
    }

    @Override
	public final void renderContentView(Bundle savedInstanceState, JSONObject data) {
        initView();
        if (data != null) {
            try {
                // The payload is expected as {"data":"<json text>"}. If the key is missing or the
                // text does not parse, the subclass gets null.
                data = new JSONObject(data.getString("data"));
            } catch (JSONException e) {
                data = null;
            }
        }
        oriJson = data;
        fillData(data);
    }
    
    @Override
	protected void clickRightButton(View v) {
    	onRightClicked();
    }
    
    protected boolean needRefreshOnResume() {
    	return false;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if(this.needRefreshOnResume()) {
    		// The same object parsed at creation is replayed; nothing is fetched again.
    		fillData(oriJson);
    	}
    }
    
    protected void onRightClicked() {}
    
    protected abstract void initView();
    
    protected abstract void fillData(JSONObject oriJson);
    
    protected Intent buildIntent(String title, Serializable data, String rightIcon) {
    	// right_text is always empty, and data goes in as a Serializable extra under "data".
    	return new Intent().putExtra("right_icon", rightIcon).putExtra("title", title).putExtra("right_text", "").putExtra("data", data);
    }

    @Override
    public void startActivity(Intent intent){
    	// The String cast picks the two-argument overload. A null strData then removes the "data"
    	// key, because org.json's put drops a null value.
    	startActivity(intent, (String) null);
    }
    
    public void startActivity(Intent intent, String strData) {
    	try {
			// The style is built from the title, right_icon and right_text extras that buildIntent
			// sets.
			JSONObject json = new JSONObject(makeStyle(null, 0, intent.getStringExtra("title"), "back", "返回", intent.getStringExtra("right_icon"), intent.getStringExtra("right_text")));
			json.put("data", strData);
			
	    	intent.putExtra("json", json.toString());
	    	
	    	super.startActivity(intent);
	    
			this.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
		} catch (JSONException e) {
			// A JSON error becomes a RuntimeException, so a launch is never silently dropped.
			throw new RuntimeException(e);
		}
    	
    }
    
}
