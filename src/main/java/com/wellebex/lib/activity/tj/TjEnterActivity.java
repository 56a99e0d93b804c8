/*
 * Shows a grid of articles fetched from the server and opens an article's detail screen when a
 * cell is tapped. initView inflates the layout and finds the GridView, and fillData then calls
 * requestList. requestList sends request type 3088 with an empty entity, parses the reply into a
 * list and hands it to loadGridView. loadGridView installs an adapter and a click listener that
 * share that list, so a tapped position indexes the same item its cell shows. A failed request
 * shows the server's "msg" text.
 */
package com.wellebex.lib.activity.tj;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.adapter.GridAdapter;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.MediaArticleListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.media.MediaArticleDetail;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.PixValue;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TjEnterActivity extends BaseActivity2 {

    // 版块项显示
    private GridView mGridView;

    @Override
    protected void fillData(JSONObject data) {

        // The grid's content always comes from this server request, not from the data passed in.
        requestList();
    }

    // 加载Grid数据
    private void loadGridView(final List<MediaArticleListData> data){
        // The adapter and the click listener below are both replaced on every load, so each call
        // rebinds the grid to the newest list.
        mGridView.setAdapter(new GridAdapter(mGridView, data){
            @SuppressLint("NewApi")
            @Override
            protected View getTypedView(int position, int type, ViewGroup parent) {
                LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_image_item, parent, false);
                v.setBackgroundResource(R.drawable.selector_module_bg_right);
                v.setGravity(Gravity.CENTER);
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                // Each cell's height is one third of the screen width in pixels: a 1080-pixel-wide
                // screen gives cells 360 pixels tall.
                lp.height = PixValue.m.widthPixels/3;
                return v;
            }

            @Override
            protected void getTypedViewValue(ViewGroup parent, View typedView,
                                             int position, int type) {
                LinearLayout v = (LinearLayout) typedView;
                ImageView getImage = (ImageView) v.findViewById(R.id.knowledge_image);
                TextView getText= (TextView) v.findViewById(R.id.knowledge_textview);
                final MediaArticleListData mediaArticleListData = (MediaArticleListData) getItem(position);
                // A null item hides both image and title. Otherwise the title is always set, but
                // the image is loaded only when a URL is present.
                if(mediaArticleListData != null){
                    if(mediaArticleListData.getImageUrl() != null){
                        ImageUtils.loadImage(TjEnterActivity.this, mediaArticleListData.getImageUrl(), 0, getImage);
                    }
                    getText.setText(mediaArticleListData.getTitle());
                }else{
                    getImage.setVisibility(View.GONE);
                    getText.setVisibility(View.GONE);
                }
            }
        });

        // Grid Item点击事件
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // The list captured here is the one passed to the adapter, so a position maps to
                // the same article shown in the tapped cell.
                MediaArticleListData mediaArticleListData = data.get(position);
                JSONObject json = new JSONObject();
                try {
                    json.put("news_id", mediaArticleListData.getID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The detail screen gets a JSON string holding only the article id under
                // "news_id", plus the module type and title kept by the base activity.
                openActivity(makeStyle(MediaArticleDetail.class, mModuleType, mTitle, "back", "返回", null, null), json.toString());
            }
        });
    }

    @Override
    protected void initView() {
        addMainView(R.layout.activity_knowledge_main);
        mGridView = (GridView) findViewById(R.id.knowledge_grid);
    }

    /**
     * 请求文章列表
     */
    private void requestList(){
        try {
            JSONObject jsonReq = new JSONObject();
            // The entity is sent empty, so the server decides which articles come back.
            jsonReq.put("request_type", 3088);
            JSONObject jsonEntity = new JSONObject();
            jsonReq.put("request_entity", jsonEntity);
            CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(TjEnterActivity.this, JsonUtils
                            .getStr(json, "msg"));
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // Whatever list the parser returns goes straight to the grid on each success.
                    final List<MediaArticleListData> list = MediaArticleListData.parseMediaArticleListData(json);
                    loadGridView(list);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
