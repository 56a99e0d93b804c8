/*
 * Lets the user filter a list of knowledge-library entries by name and open one of them.
 * renderContentView parses the "data" field of the incoming JSON into dataList, which backs the
 * list adapter and is the source for every filter. The text watcher filters on each keystroke, but
 * only when mModuleType is 4. The editor action filters on submit, hides the keyboard and moves
 * focus off the search box. Tapping an entry sends request 1282 and, on success, opens either this
 * activity again or the article list, chosen by whether the reply carries "categories".
 */
package com.wellebex.lib.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.KnowledgeLibData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeSearchActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener
{

	/** 资讯分类列表*/
    private List<KnowledgeLibData> dataList = null;
    /**
     * Takes focus away from the search box after a search or a cancel, so the box stops showing
     * the cancel button until it is focused again.
     */
    private RelativeLayout searchPanel = null;
    private EditText editSearch = null;
    private Button buttonCancel = null;
    private ListView listView = null;
		
	/**
	 * Consumes every editor action on editSearch by returning true, even when the text is empty
	 * and only a toast is shown; actions from other views return false so their default handling
	 * still runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{	
		boolean isAction = false;
		if (v == editSearch )
		{
			String searchContentString = editSearch.getText().toString();
			if (searchContentString != null && searchContentString.length() > 0)
			{
				List<KnowledgeLibData> data = new ArrayList<KnowledgeLibData>();
				for (int i = 0; i < dataList.size() ; i++) {
					KnowledgeLibData libData = dataList.get(i);
					// The match is a plain substring test, so it is case sensitive and any
					// position counts: the text "肝" keeps both "肝病" and "脂肪肝".
					if( -1 != libData.getName().indexOf(searchContentString)){
						data.add(libData);
					}
				}
				
				((KnowledgeLibSearchListAdapter) listView.getAdapter()).setData(data);
				
				 //隐藏软键盘
	            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
	            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);                               
	            buttonCancel.setVisibility(View.GONE);
	            // The panel must be made focusable before requestFocus, because Android ignores
	            // focus requests on views that cannot take focus.
	            searchPanel.setFocusable(true);
	            searchPanel.setFocusableInTouchMode(true);
	            searchPanel.requestFocus();
			}
			else {
				Toast.makeText(this, "搜索字段不能为空！", Toast.LENGTH_LONG).show();
			}
			isAction = true;
		}
		return isAction;
	}
	

	/**
	 * Only the cancel button is handled; moving focus before clearing the text keeps the box from
	 * regaining focus and showing the button again.
	 */
	@Override
	public void onClick(View v)
	{
		if (v == buttonCancel)
		{
			 //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);                               
            buttonCancel.setVisibility(View.GONE);
            
            searchPanel.setFocusable(true);
            searchPanel.setFocusableInTouchMode(true);
            searchPanel.requestFocus();
            // Clearing the text fires afterTextChanged with an empty string, which restores the
            // full dataList in the adapter when mModuleType is 4.
            editSearch.setText("");
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Only reacts to gaining focus; the button is hidden by the cancel and search paths, not
		// when focus is lost.
		if (v == editSearch && hasFocus)
		{	
			buttonCancel.setVisibility(View.VISIBLE);
		} 
	}
	
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject jsonObject)
	{	
        addMainView(R.layout.activity_knowledge_search_list);
        searchPanel = (RelativeLayout) findViewById(R.id.article_list_search_panel);
        editSearch = (EditText) findViewById(R.id.article_list_search_edit);
        buttonCancel = (Button) findViewById(R.id.article_list_cancel_button);
        listView = (ListView) findViewById(R.id.article_search_list_view);
        
        editSearch.setOnFocusChangeListener(this);
        editSearch.setOnEditorActionListener(this);
        
        //搜索结果
		editSearch.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count){}

			@Override
			public void afterTextChanged(Editable s)
			{	
				// For any other module type, typing leaves the list unchanged and only a submitted
				// search filters it.
				if (4 == mModuleType )
				{
					String etmp = s.toString();
					if (etmp != null)
					{
						if (etmp.length() > 0) //逐字过滤
						{
							List<KnowledgeLibData> data = new ArrayList<KnowledgeLibData>();
							for (int i = 0; i < dataList.size() ; i++) {
								KnowledgeLibData libData = dataList.get(i);
								if( -1 != libData.getName().indexOf(etmp)){
									data.add(libData);
								}
							}
							
							((KnowledgeLibSearchListAdapter) listView.getAdapter()).setData(data);
							
						}
						else 
						{
							//clear filter
							((KnowledgeLibSearchListAdapter) listView.getAdapter()).setData(dataList);
						}
					}
				}
			}
		});
        buttonCancel.setOnClickListener(this);
        // "data" holds a JSON string; if it cannot be parsed, the catch below skips both the
        // adapter and the item click listener, so the list stays empty.
        String strData = JsonUtils.getStr(jsonObject, "data");
        
        try {
			JSONObject jsonData = new JSONObject(strData);
	        dataList = KnowledgeLibData.parseKnowledgeLibListData(jsonData);
			// The adapter starts with dataList itself, and an empty filter text hands the same
			// list back to it.
			listView.setAdapter(new KnowledgeLibSearchListAdapter(this, dataList));
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
		            KnowledgeLibSearchListAdapter listAdapter = (KnowledgeLibSearchListAdapter) parent.getAdapter();
		            final KnowledgeLibData libData = (KnowledgeLibData) listAdapter.getItem(position);
		            try {
						 // Taps are only acted on for module type 4; otherwise nothing is sent.
						 if (4 == mModuleType) //知识库
						 {
							 
							JSONObject jsonReq = new JSONObject();
							jsonReq.put("request_type", 1282);
							// The entity is the tapped entry serialized by Gson and re-read as a
							// JSONObject, so its fields match KnowledgeLibData's Java field names.
							jsonReq.put("request_entity", new JSONObject(new Gson().toJson(libData)));
							CloudUtils.sendRequests(KnowledgeSearchActivity.this, true, jsonReq, new JsonResultHandler(){

								@Override
								protected void onFailure(int statusCode, JSONObject jsonObject) {
									MessageUtils.showMessage(mThis, JsonUtils.getStr(jsonObject, "msg"));
								}

								@Override
								protected void onSuccess(int statusCode, JSONObject jsonObject) {
									try {
										// Adds the tapped entry's id, name and request URL to the
										// reply before handing it to the next screen.
										jsonObject.put("parentId", libData.getId());
										jsonObject.put("parentName", libData.getName());
										jsonObject.put("currUrl", UrlConfig.getRequestUrl(KnowledgeSearchActivity.this, 1282, libData.toJson()));
										jsonObject.put("flag", "0");
									
										JSONArray atcCategories = JsonUtils.getJsonArray(jsonObject, "categories");
										// A "categories" array means there is another level, so
										// this activity is opened again; without one the article
										// list is shown.
										if (atcCategories != null )
										{
											openActivity(makeStyle(KnowledgeSearchActivity.class, mModuleType, libData.getName(), "back", "返回", null, null), jsonObject.toString());
										}
										else 
										{
											openActivity(makeStyle(KnowledgeArticleListActivity.class, mModuleType, libData.getName(), "back", "返回", null, null), jsonObject.toString());
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}});
						 	
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	
	
	/**
	 * Shows each entry's name in the shared item_dep_list row with alternating row colours.
	 */
	public class KnowledgeLibSearchListAdapter  extends CustomListAdapter<KnowledgeLibData>
	{
		public KnowledgeLibSearchListAdapter(Context context, List<KnowledgeLibData> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused, so the text and background below are set on every call to
			// overwrite the old row's values.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.item_dep_list, null);
			}
			TextView depName = (TextView) convertView.findViewById(R.id.item_dep_list_text);
			KnowledgeLibData depData = (KnowledgeLibData) getItem(position);
			if (depData != null)
			{
				depName.setText(depData.getName());
			}
			
			// Even positions use list_item_bg1 and odd ones list_item_bg2: positions 0 and 2 get
			// bg1, position 3 gets bg2.
			if (position % 2 == 0)
			{
				int color = convertView.getResources().getColor(R.color.list_item_bg1);
				convertView.setBackgroundColor(color);
			}
			else
			{
				int color = convertView.getResources().getColor(R.color.list_item_bg2);
				convertView.setBackgroundColor(color);
			}

			return convertView;
		}

		/**
		 * A null list is ignored and the current rows stay; otherwise the given list is stored as
		 * the adapter's data and the view is refreshed.
		 */
		public void setData(List<KnowledgeLibData> data)
		{
			if (data != null)
			{
				mData = data;
				this.notifyDataSetChanged();
			}

		}
	};
}
