/*
 * Shows a paged list of apps in a load-more list view and keeps the rows in step with local
 * app-change broadcasts. onCreate wires the adapter and a load-more listener that calls loadPage
 * with the next page number. Subclasses override loadPage to fetch data and report back through
 * onPageLoaded, which resets the list on page 1, appends items and decides from the total whether
 * more can be loaded. The broadcast receiver is registered in onResume and unregistered in
 * onPause, so it refreshes the list only while the activity is in the foreground.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.phone.assistant.adapter.AppListViewAdapter;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfoProvider;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.RCLoadingViewV2;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.PauseOnScrollListener;

import java.util.ArrayList;

public class AppBaseListActivity extends LoadingActivity {
    private static final String TAG = "AppBaseListActivity";


    private ListViewEx listView;

    private AppListViewAdapter adapter;

    /**
     * 1-based number of the page last requested; set to 1 in onCreate and advanced by the
     * load-more listener before loadPage runs.
     */
    protected int currentPage;

    /**
     * Total item count reported with page 1. It stays 0 until that page arrives, so the load-more
     * listener refuses to load before the first result.
     */
    protected int totalCount;

    /**
     * Redraws the existing rows with notifyDataSetChanged instead of refetching pages, so the
     * adapter can show its current state for the same items.
     */
    private BroadcastReceiver localAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.xiaomi.assistant.LOCAL_APP_CHANGED")) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void registerLocalAppReceiver() {
        IntentFilter filter = new IntentFilter("com.xiaomi.assistant.LOCAL_APP_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(localAppReceiver, filter);
    }

    private void unregisterLocalAppReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localAppReceiver);
    }

    /**
     * Subclasses fetch the given 1-based page here and call onPageLoaded when it succeeds; the
     * base version does nothing.
     */
    protected void loadPage(int page) {

    }

    /**
     * Page 1 means a fresh load (first load or a retry of page 1), so the total is replaced and
     * earlier rows are dropped; later pages only append. Example: with a total of 25 and pages of
     * 10, after page 3 the adapter holds 25 items, which is not below 25, so load-more is switched
     * off.
     */
    protected final void onPageLoaded(final ArrayList<AppInfoProvider> items, final int page, final int total) {
        if (page == 1) {
            this.totalCount = total;

            // 需要清空已查询到的数据
            adapter.items.clear();
        }
        hideLoading();
        adapter.addAppInfos(items);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() < totalCount) {
            listView.setCanLoadMore(true);
        } else {
            listView.setCanLoadMore(false);
        }
        listView.setLoadMorePhaseFinished(true);
    }

    @Override
    protected boolean useDarkStatusBar() {
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        listView = (ListViewEx) findViewById(R.id.app_list);
        adapter = new AppListViewAdapter(getBaseContext(), true);
        listView.setAdapter(adapter);
        listView.setLoadMoreView(new RCLoadingViewV2(getBaseContext()));

        listView.setOnScrollListener(new PauseOnScrollListener());

        // When every reported item is shown it disables load-more and returns false. Otherwise
        // currentPage is advanced before loadPage, so after a failure it still points at the
        // failed page, which onLoadFailClick retries.
        listView.setOnLoadMoreListener(new ListViewEx.OnLoadMoreListener() {
            @Override
            public boolean onLoadMore(ListView view) {
                if (adapter.getCount() >= totalCount) {
                    listView.setCanLoadMore(false);
                    return false;
                }
                loadPage(++currentPage);
                return true;
            }
        });

        // Set after the listener is installed; subclasses call loadPage(currentPage) after
        // super.onCreate, so they start from page 1.
        currentPage = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is unregistered while paused, so this redraw picks up any app change missed
        // in that time.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        registerLocalAppReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterLocalAppReceiver();
    }

    /**
     * Reloads the page currentPage still points at, which is the page whose load failed.
     */
    @Override
    public void onLoadFailClick() {
        showLoading();
        loadPage(currentPage);
    }

    @Override
    public void onLoadingClick() {

    }

}
