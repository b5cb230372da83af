/*
 * Builds a home screen that fetches a JSON description of content blocks with Volley, parses it
 * with Gson and shows the first suitable block as a fragment tab. onCreate wires the TabHost, the
 * hidden TabWidget and the ViewPager into a TabFragmentAdapter before the request is sent, because
 * the response path adds tabs through that adapter. A response flows from requestHomeData to
 * handleHomeResponse, then addBlocksTab, then addBlockTab. The loader callbacks create a
 * DataLoader and otherwise only log.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evlerio.flvuk.remotecontroller.R;
import com.google.gson.Gson;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.tab.TabFragmentAdapter;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.loader.DataLoader;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.GenericBlock;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui.DynamicUiContainerFragment;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.VolleyHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity
        implements LoaderManager.LoaderCallbacks {
    private static final String TAG = "HomeActivity";

    TabHost tabHost;
    TabFragmentAdapter tabAdapter;

    private Context context;

    private ViewPager viewPager;
    private TabWidget tabWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_df);
        context = this;

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        Log.e("HomeActivity", "mTabHost : "+tabHost);
        // A TabHost found by id, rather than supplied by a TabActivity, must have setup() called
        // before any tab is added to it.
        tabHost.setup();

        tabWidget = (TabWidget)findViewById(android.R.id.tabs);
        // Hides the tab indicators, while the tab host itself is still handed to the adapter
        // below.
        tabWidget.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // The adapter must exist before requestHomeData runs, since the asynchronous response adds
        // its tab through tabAdapter.
        tabAdapter = new TabFragmentAdapter(tabHost, viewPager, this);

        requestHomeData();
    }

    /**
     * Volley delivers both listeners on the main thread, so the success path may touch views. A
     * failure is only logged, which leaves the pager with no tabs.
     */
    private void requestHomeData() {
        final String url = HomeUrlSigner.buildHomeUrl();
        // Passing null as the request body makes this JsonObjectRequest a GET.
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("HomeActivity", "onResponse: " + response);
                handleHomeResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("HomeActivity", "onErrorResponse: " + error);
            }
        });
        VolleyHelper.getQueue().add(request);

    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Log.e("HomeActivity", "onCreateLoader, id: " + id);
        return new DataLoader<Block>(this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Log.e("HomeActivity", "onLoadFinished, loader: " + loader);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Log.e("HomeActivity", "onLoaderReset, loader: " + loader);
    }

    /**
     * status starts at -1, so a missing or non-integer "status" counts as failure. Only status 0
     * with a "data" object goes on. For example, {"status":0,"data":{...}} adds a tab, while
     * {"status":1} or {"status":0} adds nothing.
     */
    private void handleHomeResponse(JSONObject response) {
        if (response != null) {
            int status = -1;
            try {
                status = response.getInt("status");
            } catch (JSONException ignore) {
                ignore.printStackTrace();
            }
            if (status == 0) {
                JSONObject data = null;
                try {
                    data = response.getJSONObject("data");
                } catch (JSONException ignore) {
                    ignore.printStackTrace();
                }
                if (data != null) {
                    Gson gsonParser = new Gson();
                    // Gson parses the text of the data object into a GenericBlock, whose blocks
                    // field is read next.
                    GenericBlock<DisplayItem> home = gsonParser.fromJson(data.toString(), GenericBlock.class);
                    addBlocksTab(home);
                    Log.e(TAG, "" + home.toString());
                }
            }
        }
    }

    private void addBlocksTab(GenericBlock<DisplayItem> home) {
        List<Block<DisplayItem>> blocks = home.blocks;
        // An empty block list adds no tab, so the pager stays empty.
        if (!blocks.isEmpty()) {
            // 只为第一个block添加Tab
            Block topBlock = blocks.get(0);
            addBlockTab(topBlock);
        }
    }

    private void addBlockTab(Block block) {
        // DynamicUiContainerFragment只负责显示实现可分组分页型ui（ui_type=301）的block
        // 这里检查block的ui_type
        if (block.ui_type.id() == 301) {
            // The block travels to DynamicUiContainerFragment as a Serializable argument under the
            // key "block". The tab is tagged "tab 1" and labelled with block.title.
            Bundle bundle = new Bundle();
            bundle.putSerializable("block", block);
            tabAdapter.addTab(tabHost.newTabSpec("tab 1").setIndicator(block.title), DynamicUiContainerFragment.class, bundle);
        }
    }

}
