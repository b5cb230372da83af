/*
 * Fetches a dynamically described screen and shows it as one tab. onCreate shows a loading state
 * and reads the optional "id" extra. It then queues a signed Volley JSON request whose listeners
 * are built from this activity. onDataLoaded hides the loading state and accepts only a status of
 * 0 with a "data" object. It parses that object with Gson, and if the first block has ui_type 301
 * it sets the title and adds one tab that hosts DynamicUiContainerFragment with the block as its
 * argument.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evlerio.flvuk.remotecontroller.R;
import com.google.gson.Gson;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.HomeUrlSigner;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.tab.TabFragmentAdapter;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.GenericBlock;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui.DynamicUiContainerFragment;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.VolleyHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its tab host, pager and adapter stay empty until a successful response adds the single tab.
 */
public class DynamicsFrameworkActivity extends LoadingActivity {
    TabHost tabHost;
    ViewPager viewPager;
    TabFragmentAdapter tabAdapter;

    private static final String TAG = "DynamicsFramework";
    private TabWidget tabWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamicsframework);

        tabHost = findViewById(android.R.id.tabhost);
        Log.e(TAG, "mTabHost : " + tabHost);
        // TabHost.setup() must run before any tab is added, since this host is not managed by a
        // TabActivity.
        tabHost.setup();
        tabWidget = findViewById(android.R.id.tabs);
        // Only one tab is ever added, so the tab strip is hidden and the ViewPager alone shows the
        // content.
        tabWidget.setVisibility(View.GONE);
        viewPager = findViewById(R.id.view_pager);

        // The loading state stays up until onDataLoaded hides it or showError swaps it for the
        // retry view.
        showLoading();
        // The extra may be absent; a null or blank id simply leaves the id parameter off the URL.
        String id = getIntent().getStringExtra("id");
        requestDynamicsById(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadFailClick() {

    }

    @Override
    public void onLoadingClick() {

    }

    private void requestDynamics() {
        String id = getIntent().getStringExtra("id");
        String lineupId = AppConfig.getEpgManager().getLineupId();
        RequestQueue requestQueue = VolleyHelper.getRequestQueue();

        String buildHomeUrl = HomeUrlSigner.buildHomeUrl();
        // For example, an id of "  " trims to empty and adds nothing, while "42" appends "&id=42".
        if (id != null && !id.trim().equals("")) {
            buildHomeUrl += ("&id=" + id);
        }
        Log.e(TAG, "URL: " + buildHomeUrl);
        // With a null request body, Volley's JsonObjectRequest sends a GET; the response and error
        // go to listeners created around this activity.
        JsonObjectRequest objectRequest = new JsonObjectRequest(buildHomeUrl, null,
                DynamicsFrameworkResponseListener.create(this),
                DynamicsFrameworkErrorListener.create(this));
        requestQueue.add(objectRequest);
    }

    /**
     * Logs the failure and replaces the loading state with the retry view.
     */
    void showError(VolleyError error) {
        Log.e(TAG, "onErrorResponse: " + error);
        showRetry();
    }

    private void setupBlockTab(Block block) {
        // Only blocks whose ui_type id is 301 get a tab; any other type leaves the pager empty.
        if (block.ui_type.id() == 301) {
            final Bundle args = new Bundle();
            // The whole block goes to the fragment through the Bundle, so Block must be
            // Serializable.
            args.putSerializable("block", block);
            if (block != null && block.title != null) {
                setTitle(block.title);
            }

            // A fresh adapter is bound to the host and pager each time, replacing any earlier one.
            tabAdapter = new TabFragmentAdapter(tabHost, viewPager, this);
            tabAdapter.addTab(tabHost.newTabSpec("tab 1")
                            .setIndicator(block.title),
                    DynamicUiContainerFragment.class, args);
        }
    }

    /**
     * Same tab setup as setupBlockTab, but it takes the first block of an already parsed
     * GenericBlock and ignores an empty block list.
     */
    private void setupFirstBlockTab(GenericBlock<DisplayItem> dm) {
        List<Block<DisplayItem>> blocks = dm.blocks;
        if (!blocks.isEmpty()) {
            Block block = blocks.get(0);
            if (block.ui_type.id() == 301) {
                final Bundle args = new Bundle();
                args.putSerializable("block", block);
                if (block != null && block.title != null) {
                    setTitle(block.title);
                }

                tabAdapter = new TabFragmentAdapter(tabHost, viewPager, this);
                tabAdapter.addTab(tabHost.newTabSpec("tab 1")
                                .setIndicator(block.title),
                        DynamicUiContainerFragment.class, args);
            }
        }
    }

    private void requestDynamicsById(String id) {
        String lineupId = AppConfig.getEpgManager().getLineupId();
        RequestQueue requestQueue = VolleyHelper.getRequestQueue();

        String buildHomeUrl = HomeUrlSigner.buildHomeUrl();
        if (id != null && !id.trim().equals("")) {
            buildHomeUrl += ("&id=" + id);
        }
        Log.e(TAG, "URL: " + buildHomeUrl);
        JsonObjectRequest objectRequest = new JsonObjectRequest(buildHomeUrl, null,
                DynamicsFrameworkResponseListener.create(this),
                DynamicsFrameworkErrorListener.create(this));
        requestQueue.add(objectRequest);
    }

    private void setupTabsFromResponse(JSONObject response) {
        if (response != null) {
            // Starting at -1 means a missing or non-integer "status" fails the status == 0 check
            // below.
            int status = -1;
            try {
                status = response.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (status == 0) {
                JSONObject jsonData = null;
                try {
                    jsonData = response.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonData != null) {
                    // The JSON object is turned back into text so Gson can bind it to GenericBlock
                    // and its blocks list.
                    GenericBlock dM = new Gson().fromJson(jsonData.toString(), GenericBlock.class);
                    List<Block<DisplayItem>> blocks = dM.blocks;
                    if (!blocks.isEmpty()) {
                        Block block = blocks.get(0);
                        if (block.ui_type.id() == 301) {
                            final Bundle args = new Bundle();
                            args.putSerializable("block", block);
                            if (block != null && block.title != null) {
                                setTitle(block.title);
                            }

                            tabAdapter = new TabFragmentAdapter(tabHost, viewPager, this);
                            tabAdapter.addTab(tabHost.newTabSpec("tab 1")
                                            .setIndicator(block.title),
                                    DynamicUiContainerFragment.class, args);
                        }
                    }
                    Log.e(TAG, "DM: " + dM.toString());
                }
            }
        }
    }

    /**
     * Handles a successful network response: loading is hidden first, whatever the content turns
     * out to be.
     */
    void onDataLoaded(JSONObject response) {
        hideLoading();
        if (response != null) {
            int status = -1;
            try {
                status = response.getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For any non-zero status, or a null response, the method returns with loading hidden
            // and no tab and no retry view.
            if (status == 0) {
                JSONObject jsonData = null;
                try {
                    jsonData = response.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A missing "data" object is only printed by the catch above and leaves jsonData
                // null, so nothing is built.
                if (jsonData != null) {
                    GenericBlock dM = new Gson().fromJson(jsonData.toString(), GenericBlock.class);
                    List<Block<DisplayItem>> blocks = dM.blocks;
                    if (!blocks.isEmpty()) {
                        // Only the first block is shown; any later blocks in the list are ignored.
                        Block block = blocks.get(0);
                        if (block.ui_type.id() == 301) {
                            final Bundle args = new Bundle();
                            args.putSerializable("block", block);
                            if (block != null && block.title != null) {
                                setTitle(block.title);
                            }

                            // The tab is labelled with the block title and given the "block"
                            // argument that DynamicUiContainerFragment is built with.
                            tabAdapter = new TabFragmentAdapter(tabHost, viewPager, this);
                            tabAdapter.addTab(tabHost.newTabSpec("tab 1")
                                            .setIndicator(block.title),
                                    DynamicUiContainerFragment.class, args);
                        }
                    }
                    // Logs the parsed structure whether or not a tab was added.
                    Log.e(TAG, "DM: " + dM.toString());
                }
            }
        }
    }
}
