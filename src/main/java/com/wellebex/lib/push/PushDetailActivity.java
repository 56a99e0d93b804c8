/*
 * Shows the detail screen for a push message whose payload arrives as a JSON string under "data"
 * in the render parameters. renderContentView parses that string down to push_data. For a
 * queue-call notice it fills two text views with the department and queue number. For any other
 * message it reads taskType again, as a number, and adds a web or text fragment into
 * frame_message.
 */
package com.wellebex.lib.push;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.fragment.TextMessageDetailFragment;
import com.wellebex.lib.fragment.WebMessageDetailFragment;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDetailActivity extends BaseActivity {

	/**
	 * Kept as a string because the queue-call check compares it with "4", while the fragment path
	 * reads the same key as an int.
	 */
	String TaskType;// 推送的类型taskType
	String department;// 科室
	String queueNum;// 第几号
	JSONObject dataJson;
	JSONObject pushDataJson;
	JSONObject msgContentJson;	
	TextView titleView;
	TextView contentView;
	
	private static int MSG_TYPE_TEXT = 0;// 文本消息
	private static int MSG_TYPE_WEB = 1;// 网页消息
	@Override
	public void renderContentView(Bundle savedInstanceState,
			JSONObject paramJSONObject) {
		addMainView(R.layout.activity_push_detail);
		
		String data = JsonUtils.getStr(paramJSONObject, "data");
		Log.d("dadad", data);
		try {
			dataJson = new JSONObject(data);
			pushDataJson = JsonUtils.getJson(dataJson, "push_data");
			TaskType = JsonUtils.getStr(pushDataJson, "taskType");			
			String msgContent = JsonUtils.getStr(pushDataJson, "msgContent");			
			// msgContent is itself a JSON string nested in push_data, so it needs a second parse
			// to reach department and queueNum.
			msgContentJson = new JSONObject(msgContent);
			department = JsonUtils.getStr(msgContentJson, "department");			
			queueNum = JsonUtils.getStr(msgContentJson, "queueNum");
			
			
			Log.d("json1", pushDataJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ("4".equals(TaskType)) {// 排队之后叫号的响应
			titleView=(TextView)findViewById(R.id.tv0);
			contentView = (TextView) findViewById(R.id.tv1);
			contentView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			// String concatenation prints a null department or queueNum as the text null.
			contentView.setText("您预约的" + department + "已经就诊到第"+
					queueNum+"号,请注意您的就诊时间，不要错过！谢谢合作，祝你就诊顺利！！") ;
		} else {
			// These locals shadow the fields, so the fragment path uses a fresh parse of data and
			// does not depend on how far the first try block got.
			JSONObject pushDataJson = null;
			JSONObject dataJson = null;
			if(data!=null){
				try {
					dataJson = new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(dataJson!=null){
				pushDataJson = JsonUtils.getJson(dataJson, "push_data");
				
			}
			if(pushDataJson!=null){
				//建立包存放消息内容数据
				Bundle bundle = new Bundle();
				Fragment fragment = null;
				//获取消息内容和类型
				int msgType = JsonUtils.getInt(pushDataJson, "taskType");
				//网页消息
				if(msgType==MSG_TYPE_WEB){
					//先获取网页地址
					String httpsUrl = JsonUtils.getStr(pushDataJson, "httpsUrl");
					JSONObject httpsJson = new JSONObject();
					try {
						//紧接着指定key为url,value为获取到的httpsUrl
						httpsJson.put("url", httpsUrl);
						//将key和value存放到bundle包，转到WebMessageDetailFragment
						bundle.putString("data", httpsJson.toString());
						fragment = new WebMessageDetailFragment();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(msgType==MSG_TYPE_TEXT){//文本消息
					// The text fragment gets the original unparsed data string.
					bundle.putString("data", data);
					fragment = new TextMessageDetailFragment();
				}
				// A taskType other than 0 or 1 leaves fragment null, and nothing is added to
				// frame_message. A recreated screen keeps the fragment it restored.
				if(fragment!=null&&savedInstanceState==null){
					fragment.setArguments(bundle);
					FragmentManager fragmentManager = getSupportFragmentManager();
					
			    	fragmentManager.beginTransaction().add(R.id.frame_message, fragment).commit();
			    	
				}
			}
		}
	}

}
