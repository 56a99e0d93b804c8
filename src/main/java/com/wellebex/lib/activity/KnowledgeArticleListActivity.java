/*
 * Shows a list of articles and opens the one the user taps. The field flag, set while the content
 * view is built, decides whether the list comes from the start payload ("0") or from a server
 * request that onResume sends ("1"). Each fetch replaces pageList and the adapter. The click
 * listener reads the adapter from the list at click time, so it always sees the current one. A tap
 * sends the article to the server, and a successful reply is enriched and passed to
 * HealthpediaActivity. Row images download one by one, keyed by the URL stored in each image
 * view's tag.
 */
package com.wellebex.lib.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellebex.lib.R;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.object.ArticleData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeArticleListActivity extends BaseActivity {
	/**
	 * Replaced, not updated, every time the list is loaded.
	 */
	private PaginationAdapter adapter;
	String flag;
	private ListView listView = null;
	private ImageView noDataView;
	List<ArticleData> pageList;
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject originalData) {
		addMainView(R.layout.activity_knowledge_article_list);
		noDataView = (ImageView) findViewById(R.id.knowledge_img_no_data);
		listView = (ListView)findViewById(R.id.article_list_view);
			try {
				// The "data" member holds JSON as text and is parsed a second time here. If that
				// parse throws, flag stays null, the list gets no adapter, and only the click
				// listener below is set up.
				JSONObject jsonshow=new JSONObject(JsonUtils.getStr(originalData, "data"));
				flag=JsonUtils.getStr(jsonshow, "flag");
				// flag "0": the article list comes with the start data; "1": it is requested in onResume
				if("0".equals(flag)){
				pageList = ArticleData.parseKnowledgeArticleListData(jsonshow);
				// The no-data image takes the list's place, but an empty adapter is still attached
				// so the list is never left without one.
				if (pageList.isEmpty()) {
					listView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				adapter = new PaginationAdapter(KnowledgeArticleListActivity.this, pageList);
				listView.setAdapter(adapter);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		
		// The listener is attached whatever the flag is.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.clearAnimation();
				PaginationAdapter listAdapter;
				// A ListView with header or footer views wraps its adapter in
				// HeaderViewListAdapter, so the PaginationAdapter has to be unwrapped before its
				// items can be read.
				if (parent.getAdapter() instanceof HeaderViewListAdapter) {
					HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter) parent
							.getAdapter();
					listAdapter = (PaginationAdapter) headerListAdapter.getWrappedAdapter();
				} else {
					listAdapter = (PaginationAdapter) parent.getAdapter();
				}
				final ArticleData atcData = (ArticleData) listAdapter.getItem(position);
				try {
					JSONObject jsonReq = new JSONObject();
					jsonReq.put("request_type", 1285);
					// The tapped article is turned into JSON by Gson and becomes the request
					// entity.
					jsonReq.put("request_entity", new JSONObject(new Gson().toJson(atcData)));
					CloudUtils.sendRequests(KnowledgeArticleListActivity.this, true, jsonReq, new JsonResultHandler() {
					
					@Override
					protected void onFailure(int statusCode, JSONObject json) {
						MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
					}

					@Override
					protected void onSuccess(int statusCode, JSONObject json) {
						try {
							// The reply is parsed into an ArticleData and extended with the board
							// id, the board name and the article as Gson JSON. Any exception here
							// is only logged, so the next screen still opens with whatever the
							// reply holds by then.
							ArticleData article = new ArticleData(json);
							json.put("parentId", atcData.getBoardId());
							json.put("parentName", atcData.getBoardName());
							json.put("article_data", new JSONObject(new Gson().toJson(article)));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The board name is the title, with the article title as fallback. Titles
						// up to 8 characters pass unchanged; a 12-character title becomes its
						// first 8 characters plus "...", 11 characters in all.
						String title = atcData.getBoardName();
						if (title == null) {
							title = atcData.getTitle();
						}
						if (title.length() <= 8) {
							openActivity(makeStyle(HealthpediaActivity.class, mModuleType, title, "back", "\u8fd4\u56de", null, "\u6536\u85cf"), json.toString());
						} else {
							title = title.substring(0, 8) + "...";
							openActivity(makeStyle(HealthpediaActivity.class, mModuleType, title, "back", "\u8fd4\u56de", null, "\u6536\u85cf"), json.toString());
						}
					}
				});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Fetches the article list and rebuilds pageList and the adapter from the reply. Failures only
	 * show the reply's "msg".
	 */
	private void RequestBaike() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 1037);
			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
			
			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				MessageUtils.showMessage(KnowledgeArticleListActivity.this, JsonUtils.getStr(json, "msg"));
			}

			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				Log.d("aa", json.toString());
				pageList = ArticleData.parseKnowledgeArticleListData(json);
				if (pageList.isEmpty()) {
					listView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}
				adapter = new PaginationAdapter(KnowledgeArticleListActivity.this, pageList);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
	});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		// The flag "1" refetches the list on every resume, including a return from an opened
		// article. Without a flag (a payload that failed to parse or lacks it) nothing is fetched.
		if("1".equals(flag)){
		RequestBaike();}
		super.onResume();
	}

	/**
	 * Adapter for the article rows; its backing list is the list passed in. addDataItem and
	 * addDataList append to it but do not notify the list view.
	 */
	class PaginationAdapter extends CustomListAdapter<ArticleData> {

		public PaginationAdapter(Context context, List<ArticleData> data) {
			super(context, data);
		}

		public void addDataItem(ArticleData dataItem) {
			mData.add(dataItem);
		}

		public void addDataList(List<ArticleData> dataList) {
			mData.addAll(dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new row is inflated only when there is no recycled row to reuse.
				convertView = mInflater.inflate(R.layout.item_article_list, null);
			}
			final TextView textName = ((TextView) convertView.findViewById(R.id.item_article_text));
			TextView textDesc = ((TextView) convertView.findViewById(R.id.item_article_desc));
			final ImageView img =(ImageView) convertView.findViewById(R.id.item_article_image);
			final ArticleData libData = (ArticleData) getItem(position);
			
			if (libData != null) {
				textName.setText(libData.getTitle());
				// The description goes in as the hint, not as the text.
				textDesc.setHint(libData.getDescription());
				// Every article is expected to carry an image object; only its URL may be null.
				final String strImageUrl = libData.getImage().getUrl();
				// A recycled row drops the image of the article it showed before, and a download
				// still under way for that article no longer lands here.
				if (strImageUrl == null || !strImageUrl.equals(img.getTag())) {
					img.setVisibility(View.GONE);
					img.setImageDrawable(null);
					img.setTag(strImageUrl);
				}
				// A download starts only for a non-blank URL ending in one of these lowercase
				// extensions. "a.png" qualifies, but "a.PNG" or "a.png?v=2" do not, and such rows
				// keep no image.
				if (strImageUrl != null
						&& strImageUrl.trim().length() > 0
						&& (strImageUrl.endsWith(".jpg")|| strImageUrl.endsWith(".jpeg")
								|| strImageUrl.endsWith(".png")
								|| strImageUrl.endsWith(".gif") || strImageUrl
									.endsWith(".bmp"))) {
					
						CloudUtils.downloadImage(KnowledgeArticleListActivity.this, strImageUrl, new TextResultHandler() {
							
							@Override
							public void onSuccess(int statusCode, String data) {
								// The image view is made visible only after a successful download
								// for the article the row still shows. A failed download changes
								// nothing in the row.
								if (!strImageUrl.equals(img.getTag())) {
									return;
								}
								img.setVisibility(View.VISIBLE);
								// The handler's data string goes to ImageUtils. If no bitmap comes
								// back, the view stays visible but empty.
								Bitmap bitmap = ImageUtils.decodeBitmapFromImageFile(data);
								if (bitmap != null) {
									img.setImageBitmap(bitmap);
								}
							}
							
							@Override
							public void onFailure(int statusCode, String data) {
							}
						});
					
				}
			}

			int bgColor = convertView.getResources().getColor(
					R.color.list_item_bg1);
			// Even positions get list_item_bg2 and odd ones list_item_bg1, so position 0 uses bg2
			// and position 1 uses bg1.
			if (position % 2 == 0) {
				bgColor = convertView.getResources().getColor(
						R.color.list_item_bg2);
			}
			convertView.setBackgroundColor(bgColor);

			return convertView;
		}
	}

}
