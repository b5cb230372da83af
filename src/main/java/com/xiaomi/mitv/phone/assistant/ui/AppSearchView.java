/*
 * Runs an app search against a mishop source and, when AssistantConfig enables them, a Dangbei
 * source and a third-party source, then shows the results in one ListViewEx. search() resets all
 * state and starts page-1 tasks on the hosting AssistantSearchActivity's executor; each task's
 * onPostExecute stores its list, page and total, sets its loaded flag and calls updateResultView,
 * which draws a grouped preview only after all three flags are true. A section's "more" click
 * calls switchMode, which shows one source's full list, and from then on loadMoreListener asks the
 * latest task of that source to fetch the next page. The Dangbei and third-party lists are always
 * shown together, merged by package name. search and paging cast the context to
 * AssistantSearchActivity to reach its executor.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.assistant.activity.AssistantSearchActivity;
import com.xiaomi.mitv.phone.assistant.adapter.AppListGroupedAdapter;
import com.xiaomi.mitv.phone.assistant.adapter.AppListViewAdapter;
import com.xiaomi.mitv.phone.assistant.adapter.SearchHistoryAdapter;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.request.AppDetailRequester;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfoProvider;
import com.xiaomi.mitv.phone.assistant.request.model.DBAppInfoCollection;
import com.xiaomi.mitv.phone.assistant.request.model.DBAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppInfoCollection;
import com.xiaomi.mitv.phone.assistant.request.model.SFAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.SFAppInfoCollection;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.RCLoadingViewV2;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppSearchView extends RelativeLayout {
    /**
     * A grouped section gets a "more" link only when its count exceeds this, e.g. a mishop total
     * of 5 shows it and 4 does not.
     */
    private static final int PREVIEW_COUNT = 4;

    /**
     * Page size sent with mishop requests; every loadNextPage also uses it to decide whether more
     * pages remain, e.g. page 2 with a total of 25 gives 20 < 25, so page 3 may be requested.
     */
    private static final int PAGE_SIZE = 10;
    private static final String TAG = "AppSearchView";
    AppSearchCallback callback;
    /**
     * Current search term; each task compares its own captured copy with it and drops results from
     * a superseded search.
     */
    public String keyword;
    public Context context;
    private View titleView;
    private TextView titleText;
    /**
     * List header that holds titleView in single-source mode; updateResultView and showHistory
     * empty it.
     */
    public LinearLayout headerLayout;
    public View clearHistoryView;
    /**
     * List footer that holds clearHistoryView while history is shown; emptied when results or a
     * mode switch are shown.
     */
    public LinearLayout footerLayout;
    public ListViewEx listView;
    private AppListViewAdapter adapter;
    public IconTextLoadingView loadingView;

    private static final int MODE_MISHOP = 0;
    private static final int MODE_THIRD_PARTY = 1;
    /**
     * Set by switchMode and read by loadMoreListener to choose which tasks page; its default 0
     * equals MODE_MISHOP.
     */
    private int displayMode;

    /**
     * Initialised from config in initViews and changed only by onDangbeiEnabledChanged; list
     * building reads AssistantConfig directly instead.
     */
    public boolean dangbeiEnabled;

    /**
     * Last page successfully loaded per source, 1-based; loadMoreListener requests this plus one.
     */
    public int mishopPage;
    public int dangbeiPage;
    public int thirdPartyPage;

    /**
     * Totals reported by each source with page 1; zero until then.
     */
    public int mishopTotal;
    public int dangbeiTotal;
    public int thirdPartyTotal;

    /**
     * Accumulated results per source; created once in initViews and never reassigned, only cleared
     * and refilled.
     */
    private ArrayList<AppInfoProvider> mishopAppList;
    private ArrayList<AppInfoProvider> dangbeiAppList;
    private ArrayList<AppInfoProvider> thirdPartyAppList;

    /**
     * Latest task per source; each successful loadNextPage replaces the field with the task for
     * the next page. The Dangbei and third-party fields stay null if those sources were never
     * started.
     */
    public MishopAppTask mishopTask;
    public DangbeiAppTask dangbeiTask;
    public ThirdPartyAppTask thirdPartyTask;

    /**
     * True once a source's page 1 has finished, successfully or not, or the source is disabled.
     */
    public boolean mishopLoaded;
    public boolean dangbeiLoaded;
    public boolean thirdPartyLoaded;

    /**
     * Only refreshes the current adapter, so installed-state changes show without a new search. It
     * takes effect only between onResume and onPause.
     */
    public BroadcastReceiver localAppReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.xiaomi.assistant.LOCAL_APP_CHANGED")) {
                notifyDataChanged();
            }
        }
    };

    public AppSearchView(Context context) {
        this(context, null);

    }

    public AppSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * initViews must run here because every list and view that other methods dereference is
     * created there.
     */
    public AppSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();

    }

    /**
     * Fetches one page of mishop results off the UI thread; onPostExecute runs on the UI thread
     * and updates the view's shared state.
     */
    public final class MishopAppTask extends AsyncTask<Void, Void, Result<MiAppInfoCollection>> {

        int page;
        String keyword;

        public MishopAppTask(int page, String keyword) {
            this.page = page;
            this.keyword = keyword;
        }

        @Override
        protected Result<MiAppInfoCollection> doInBackground(Void... params) {

            new StringBuilder("request app list ").append(AppSearchView.this.keyword).append("page = ").append(page);

            // The request reads the view's keyword at run time, while onPostExecute checks the
            // keyword captured at construction.
            Result<MiAppInfoCollection> result = AppDetailRequester
                    .getSearchApps(context, AppSearchView.this.keyword, page,
                            PAGE_SIZE).load();

            return result;
        }

        @Override
        protected void onPostExecute(Result<MiAppInfoCollection> result) {
            super.onPostExecute(result);
            //          keyword may be changed
            if (keyword.equals(AppSearchView.this.keyword)) {
                // A failed later page only ends the load-more phase and leaves mishopPage
                // unchanged; a failed page 1 still marks the source loaded so the grouped view can
                // appear with an empty mishop section.
                if (!result.isSuccess()) {
                    if (page > 1) {
                        listView.setLoadMorePhaseFinished(true);
                        return;
                    }
                    mishopLoaded = true;
                    updateResultView();
                    return;
                }

                AppSearchView.this.mishopPage = page;
                List apps = result.getValue().getAppList();
                // A null list is replaced by an empty one so addAll below never receives null.
                if (apps == null)
                    apps = new ArrayList<AppInfoProvider>();
                // Page 1 resets list and total and may trigger the grouped view; later pages are
                // requested only by loadMoreListener outside MODE_THIRD_PARTY, so they go straight
                // into the single-source adapter.
                if (page == 1) {
                    AppSearchView.this.mishopTotal = result.getValue().getTotal();
                    AppSearchView.this.mishopAppList.clear();
                    AppSearchView.this.mishopAppList.addAll(apps);
                    mishopLoaded = true;
                    updateResultView();
                } else {
                    adapter.addAppInfos(new ArrayList<AppInfoProvider>(apps));
                    adapter.notifyDataSetChanged();
                    listView.setLoadMorePhaseFinished(true);
                }
            }
        }

        /**
         * Called on the latest task with current = mishopPage + 1. If this task's page already
         * covers the total (page 3 × 10 = 30 ≥ 27) it disables load-more and returns false. While
         * page 3 is in flight, mishopTask.page is 3 but mishopPage is still 2, so another call
         * passes 3, 3 ≠ 4, and no duplicate request starts.
         */
        private boolean loadNextPage(int current) {
            boolean loadmore = false;
            new StringBuilder("request next page = ").append(current).append("current page = ").append(mishopPage);

            if (page * PAGE_SIZE >= mishopTotal) {
                listView.setCanLoadMore(false);
                loadmore = false;

            } else {
                if (current == (page + 1)) {
                    mishopTask = new MishopAppTask(current, keyword);
                    // When the executor is shut down no task runs, but the method still returns
                    // true.
                    if (!((AssistantSearchActivity) context).executor.isShutdown()) {
                        mishopTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    loadmore = true;
                }

            }

            return loadmore;
        }

    }

    /**
     * Same flow as MishopAppTask for the Dangbei source; note the constructor takes the keyword
     * first, and the request carries no page size.
     */
    public final class DangbeiAppTask extends AsyncTask<Void, Void, Result<DBAppInfoCollection>> {

        int page;
        String keyword;

        public DangbeiAppTask(String keyword, int page) {
            this.page = page;
            this.keyword = keyword;
        }

        @Override
        protected Result<DBAppInfoCollection> doInBackground(Void... params) {

            Result<DBAppInfoCollection> result = AppDetailRequester.getSearchDbApps(context, keyword, page).load();

            return result;
        }

        @Override
        protected void onPostExecute(Result<DBAppInfoCollection> result) {
            super.onPostExecute(result);
            //          keyword may be changed
            if (keyword.equals(AppSearchView.this.keyword)) {
                // Failure handling matches the mishop task: later pages just end the load-more
                // phase, page 1 counts as loaded.
                if (!result.isSuccess()) {
                    if (page > 1) {
                        listView.setLoadMorePhaseFinished(true);
                        return;
                    }
                    dangbeiLoaded = true;

                    updateResultView();
                    return;
                } else {
                    AppSearchView.this.dangbeiPage = page;
                    List<DBAppInfo> apps = result.getValue().getAppList();
                    new StringBuilder("List = ").append(apps.toString()).append("list.size = ").append(apps.size());
                    if (page == 1) {
                        AppSearchView.this.dangbeiTotal = result.getValue().getTotal();
                        AppSearchView.this.dangbeiAppList.clear();
                        AppSearchView.this.dangbeiAppList.addAll(apps);
                        dangbeiLoaded = true;
                        updateResultView();
                    } else {
                        // Later pages append to the shared list and rebuild the whole merged
                        // adapter, since the merge result depends on both lists.
                        AppSearchView.this.dangbeiAppList.addAll(apps);
                        showThirdPartyResults();
                        listView.setLoadMorePhaseFinished(true);
                    }
                }
            }
        }

        /**
         * Same in-flight guard as the mishop version, but it never calls setCanLoadMore;
         * showThirdPartyResults decides that from list sizes.
         */
        private boolean loadNextPage(int current) {
            boolean loadmore = false;
            new StringBuilder("request next dangbei page = ").append(current).append("current page = ").append(dangbeiPage);

            if (page * PAGE_SIZE >= dangbeiTotal) {
                loadmore = false;

            } else {
                if (current == (page + 1)) {
                    dangbeiTask = new DangbeiAppTask(keyword, current);
                    if (!((AssistantSearchActivity) context).executor.isShutdown()) {
                        dangbeiTask.executeOnExecutor(((AssistantSearchActivity) context).executor);
                    }
                    loadmore = true;
                }

            }

            return loadmore;
        }

    }

    /**
     * Mirrors DangbeiAppTask for the third-party source and also treats a null value as a failure.
     */
    public final class ThirdPartyAppTask extends AsyncTask<Void, Void, Result<SFAppInfoCollection>> {

        int page;
        String keyword;

        public ThirdPartyAppTask(String keyword, int page) {
            this.page = page;
            this.keyword = keyword;
        }

        @Override
        protected Result<SFAppInfoCollection> doInBackground(Void... params) {

            Result<SFAppInfoCollection> result = AppDetailRequester.getSearchSfApps(context, keyword, page).load();

            return result;
        }

        @Override
        protected void onPostExecute(Result<SFAppInfoCollection> result) {
            super.onPostExecute(result);
            //          keyword may be changed
            if (keyword.equals(AppSearchView.this.keyword)) {
                if (!result.isSuccess() || result.getValue() == null) {
                    if (page > 1) {
                        listView.setLoadMorePhaseFinished(true);
                        return;
                    }
                    thirdPartyLoaded = true;

                    updateResultView();
                    return;
                } else {
                    AppSearchView.this.thirdPartyPage = page;
                    List<SFAppInfo> apps = result.getValue().getAppList();
                    new StringBuilder("List = ").append(apps.toString()).append("list.size = ").append(apps.size());
                    if (page == 1) {
                        AppSearchView.this.thirdPartyTotal = result.getValue().getTotal();
                        AppSearchView.this.thirdPartyAppList.clear();
                        AppSearchView.this.thirdPartyAppList.addAll(apps);
                        thirdPartyLoaded = true;
                        updateResultView();
                    } else {
                        AppSearchView.this.thirdPartyAppList.addAll(apps);
                        showThirdPartyResults();
                        listView.setLoadMorePhaseFinished(true);
                    }
                }
            }
        }

        /**
         * Same page guard as DangbeiAppTask, comparing against thirdPartyTotal.
         */
        private boolean loadNextPage(int current) {
            boolean loadmore = false;
            new StringBuilder("request next dangbei page = ").append(current).append("current page = ").append(thirdPartyPage);

            if (page * PAGE_SIZE >= thirdPartyTotal) {
                loadmore = false;

            } else {
                if (current == (page + 1)) {
                    thirdPartyTask = new ThirdPartyAppTask(keyword, current);
                    if (!((AssistantSearchActivity) context).executor.isShutdown()) {
                        thirdPartyTask.executeOnExecutor(((AssistantSearchActivity) context).executor);
                    }
                    loadmore = true;
                }

            }

            return loadmore;
        }

    }

    /**
     * Replaces the grouped view with one source's full list. titleView is re-added because
     * updateResultView removes it from the header. In mishop mode load-more stays enabled unless
     * the list already holds the total, e.g. 4 of 4 disables it.
     */
    private void switchMode(int mode) {
        if (titleView.getParent() == null)
            headerLayout.addView(titleView);
        footerLayout.removeAllViews();
        displayMode = mode;
        if (mode == MODE_MISHOP) {
            adapter = new AppListViewAdapter(context, false);
            adapter.addAppInfos(mishopAppList);
            listView.setAdapter(adapter);
            titleText.setText(String.format(context.getString(R.string.app_search_title_mishop), mishopTotal));
            if (mishopAppList.size() == mishopTotal) {
                listView.setCanLoadMore(false);
            } else {
                listView.setCanLoadMore(true);
            }
        } else if (mode == MODE_THIRD_PARTY) {
            showThirdPartyResults();

        }

        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Called by ListViewEx at the list end; the return value tells whether a load started. In
     * third-party mode both sources are asked before combining, so neither call is skipped; a null
     * task counts as true, and the result is true if either side is. Mishop mode relies on search
     * having created mishopTask.
     */
    private ListViewEx.OnLoadMoreListener loadMoreListener = new ListViewEx.OnLoadMoreListener() {

        @Override
        public boolean onLoadMore(ListView list) {
            boolean loadmore = true;
            boolean loadmore2 = true;

            if (displayMode == MODE_THIRD_PARTY) {
                if (dangbeiTask != null) {
                    loadmore = dangbeiTask.loadNextPage(dangbeiPage + 1);
                } else
                    loadmore = true;
                if (thirdPartyTask != null) {
                    loadmore2 = thirdPartyTask.loadNextPage(thirdPartyPage + 1);

                } else
                    loadmore2 = true;
                loadmore = loadmore || loadmore2;
            } else {
                loadmore = mishopTask.loadNextPage(mishopPage + 1);

            }

            return loadmore;
        }
    };

    private View.OnClickListener mishopMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switchMode(MODE_MISHOP);

        }

    };
    private View.OnClickListener thirdPartyMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switchMode(MODE_THIRD_PARTY);

        }

    };

    /**
     * Only the single-source adapter held in adapter is refreshed; the grouped adapter from
     * updateResultView is kept in no field.
     */
    public final void notifyDataChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing until all three loaded flags are true, so whichever task finishes last draws
     * the grouped view. The mishop section is always added; the third-party section only when
     * either third-party source is enabled in config.
     */
    public final void updateResultView() {
        if (mishopLoaded && dangbeiLoaded && thirdPartyLoaded) {
            footerLayout.removeAllViews();
            headerLayout.removeAllViews();
            if (loadingView != null) {
                loadingView.hide();
            }
            new StringBuilder("show search result app =").append(mishopTotal).append("dangbei").append(dangbeiTotal);
            AppListGroupedAdapter adp = new AppListGroupedAdapter(context);
            String mishopTitle = String.format(context.getString(R.string.app_search_title_mishop), mishopTotal);
            String thirdPartyTitle = String.format(context.getString(R.string.app_search_title_thirdpatry));

            // The mishop link depends on the reported total, while the third-party link uses the
            // merged list size because no combined total exists.
            adp.addSection(mishopAppList, mishopTitle, mishopTotal > PREVIEW_COUNT ? true : false, mishopMoreListener);
            if (AssistantConfig.getInstance().appSearchDbEnabled || AssistantConfig.getInstance().appSearchSfEnabled) {
                ArrayList<AppInfoProvider> thirdPartyList = buildMergedList();
                adp.addSection(thirdPartyList, thirdPartyTitle, thirdPartyList.size() > PREVIEW_COUNT ? true : false,
                        thirdPartyMoreListener);
            }
            listView.setAdapter(adp);

        }

    }


    /**
     * Resets page, total and list for each source, shows the spinner and starts page-1 tasks; a
     * disabled source gets its loaded flag set at once so updateResultView does not wait for it.
     * Older running tasks are not cancelled; their results are ignored when the keyword has
     * changed.
     */
    public void search(String keyword) {
        this.keyword = keyword;

        mishopPage = 1;
        mishopTotal = 0;
        mishopAppList.clear();
        dangbeiAppList.clear();
        thirdPartyAppList.clear();
        showLoading();
        mishopLoaded = false;
        mishopTask = new MishopAppTask(mishopPage, this.keyword);

        if (!((AssistantSearchActivity) context).executor.isShutdown()) {
            mishopTask.executeOnExecutor(((AssistantSearchActivity) context).executor);
        }

        dangbeiPage = 1;
        dangbeiTotal = 0;
        if (!AssistantConfig.getInstance().appSearchDbEnabled) {
            dangbeiLoaded = true;
        } else {
            dangbeiLoaded = false;

            dangbeiTask = new DangbeiAppTask(this.keyword, dangbeiPage);
            if (!((AssistantSearchActivity) context).executor.isShutdown()) {
                dangbeiTask.executeOnExecutor(((AssistantSearchActivity) context).executor);
            }
        }

        thirdPartyPage = 1;
        thirdPartyTotal = 0;
        if (!AssistantConfig.getInstance().appSearchSfEnabled) {
            thirdPartyLoaded = true;
        } else {
            thirdPartyLoaded = false;
            thirdPartyTask = new ThirdPartyAppTask(this.keyword, dangbeiPage);
            if (!((AssistantSearchActivity) context).executor.isShutdown()) {
                thirdPartyTask.executeOnExecutor(((AssistantSearchActivity) context).executor);
            }
        }
        // Also asks AppLocalManager to refresh its installed-app state alongside the search.
        AppLocalManager.getInstance().refreshInstalled(false);

    }

    /**
     * Appends to whichever adapter is current, so it assumes switchMode has already created one.
     */
    private void updateMishopList(ArrayList<AppInfoProvider> mishopList) {
        adapter.addAppInfos(mishopList);
        adapter.notifyDataSetChanged();
        listView.setLoadMorePhaseFinished(true);
    }

    /**
     * Shows history in place of results and hides the title by emptying the header. The parent
     * check stops clearHistoryView from being added twice, which addView would reject with an
     * exception.
     */
    public void showHistory(ArrayList<String> searchHistory, ArrayList<String> exampleList, View.OnClickListener clk) {
        headerLayout.removeAllViews();

        SearchHistoryAdapter adapter = new SearchHistoryAdapter(context, searchHistory, exampleList, clk);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        if (searchHistory != null && searchHistory.size() > 0) {
            if (clearHistoryView.getParent() == null)
                footerLayout.addView(clearHistoryView);
        } else {
            footerLayout.removeAllViews();
        }

    }

    /**
     * Only db is stored; when it differs from dangbeiEnabled the grouped view is redrawn, and that
     * still waits for all loaded flags.
     */
    public void onDangbeiEnabledChanged(boolean sf, boolean db) {
        new StringBuilder("search third = ").append(sf).append("search dangbei = ").append(db);
        if (dangbeiEnabled != db) {
            dangbeiEnabled = db;
            updateResultView();
        }
    }


    // Compares dot-separated version strings; true if myVersion is lower than newVersion.
    private static boolean isOlderVersion(String myVersion, String newVersion) {
        boolean olderVersion = false;

        // split takes a regex, so the dot is escaped; "1.10.3" becomes ["1","10","3"], and a
        // missing segment of the shorter string compares as 0.
        String[] myStrVers = myVersion.split("\\.");
        String[] newStrVers = newVersion.split("\\.");
        int maxLen = newStrVers.length;
        if (myStrVers.length >= newStrVers.length) {
            maxLen = myStrVers.length;
        }
        int i = 0;
        for (; i < maxLen; ++i) {
            int myVerCode = 0;
            int newVerCode = 0;

            // A non-numeric segment throws; the value being parsed stays 0, and if the first parse
            // fails the second is skipped, so both compare as 0.
            try {
                myVerCode = (i < myStrVers.length) ? Integer
                        .parseInt(myStrVers[i]) : 0;
                newVerCode = (i < newStrVers.length) ? Integer
                        .parseInt(newStrVers[i]) : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The first differing segment decides, e.g. "1.2" vs "1.10": 2 < 10 returns true.
            if (myVerCode < newVerCode) {
                olderVersion = true;
                break;
            } else if (myVerCode > newVerCode) {
                olderVersion = false;
                break;
            }
        }

        // Reached without a break only when no segment differed; then the string with fewer
        // segments counts as older.
        if (i == maxLen && myStrVers.length < newStrVers.length) {
            olderVersion = true;
        }

        return olderVersion;
    }

    /**
     * The host must pair this with onPause, since the receiver is registered here and unregistered
     * there.
     */
    public void onResume() {
        IntentFilter filter = new IntentFilter("com.xiaomi.assistant.LOCAL_APP_CHANGED");
        LocalBroadcastManager.getInstance(context).registerReceiver(localAppReceiver, filter);
    }

    public void onPause() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localAppReceiver);
    }

    /**
     * Builds the title header, the clear-history footer and the list; header and footer are added
     * before any adapter is set, and the three result lists are created last.
     */
    private void initViews() {

        titleView = View.inflate(context, R.layout.video_listview_title_item, null);

        titleView.setBackgroundResource(R.drawable.card_break_1);


        int paddingTop = (int) context.getResources().getDimension(
                R.dimen.search_page_video_number_title_top_padding);
        int paddingBottom = (int) context.getResources().getDimension(
                R.dimen.search_page_video_number_title_bottom_padding);
        titleView.setPadding(0, paddingTop, 0, paddingBottom);
        titleView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleText = (TextView) titleView.findViewById(R.id.title_textview);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.addView(titleView);
        clearHistoryView = View.inflate(context, R.layout.search_page_listview_bottom_view, null);

        clearHistoryView.setBackgroundResource(R.drawable.card_break_3);

        clearHistoryView.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.search_page_video_number_title_bottom_padding));
        clearHistoryView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button clearBtn = (Button) clearHistoryView.findViewById(com.google.android.gms.R.id.button);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onClearHistory();
            }
        });
        clearBtn.setText(R.string.search_page_clear_history);
        footerLayout = new LinearLayout(context);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListViewEx(context);
        listView.setVerticalScrollBarEnabled(false);
        listView.addHeaderView(headerLayout);
        listView.addFooterView(footerLayout);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A transparent selector removes the press highlight on rows.
        listView.setSelector(new ColorDrawable(0));
        listView.setDivider(null);
        listView.setDividerHeight(0);
        int topPadding = (int) context.getResources().getDimension(R.dimen.listview_top_padding);
        int bottomPadding = (int) context.getResources().getDimension(R.dimen.listview_bottom_padding);
        listView.setOnScrollListener(new PauseOnScrollListener());
        listView.setPadding(0, topPadding, 0, bottomPadding);
        listView.setClipToPadding(false);
        // This local spinner is the list's load-more footer, separate from the loadingView field
        // used for the first load of a search.
        RCLoadingViewV2 loadingView = new RCLoadingViewV2(context);
        listView.setLoadMoreView(loadingView);

        listView.setOnLoadMoreListener(loadMoreListener);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(listView, params);

        dangbeiEnabled = AssistantConfig.getInstance().appSearchDbEnabled;

        dangbeiAppList = new ArrayList<AppInfoProvider>();
        thirdPartyAppList = new ArrayList<AppInfoProvider>();
        mishopAppList = new ArrayList<AppInfoProvider>();


    }

    /**
     * Lazily adds a single IconTextLoadingView centred in this RelativeLayout; later calls reuse
     * it.
     */
    private void showLoading() {
        if (loadingView == null) {
            loadingView = new IconTextLoadingView(context);
            loadingView.setLoadingResources(R.drawable.loading_inner,
                    R.drawable.loading_outer);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            addView(loadingView, params);
        }

        loadingView.showLoading();
    }

    private void hideLoading() {
        if (loadingView != null)
            loadingView.hide();

    }

    // Merges both third-party lists by package name, keeping the newer version of duplicates.
    private ArrayList<AppInfoProvider> buildMergedList() {
        // With both sources enabled, appSearchEnabled picks which list goes first. Entries of the
        // first list keep their order, each replaced by the second list's entry when that one is
        // newer, followed by second-list entries whose package is absent from the first. Example:
        // first [A 1.0, B], second [A 1.1, C] gives [A 1.1, B, C]. Entries with a null package
        // name are dropped. With one source enabled the field itself is returned, not a copy; with
        // none, an empty list.
        ArrayList<AppInfoProvider> merged = new ArrayList<AppInfoProvider>();
        if (AssistantConfig.getInstance().appSearchSfEnabled && AssistantConfig.getInstance().appSearchDbEnabled) {
            HashMap<String, AppInfoProvider> thirdPartyMap = new HashMap<String, AppInfoProvider>();
            HashMap<String, AppInfoProvider> dangbeiMap = new HashMap<String, AppInfoProvider>();

            ArrayList<AppInfoProvider> first = null;
            ArrayList<AppInfoProvider> second = null;
            if (AssistantConfig.getInstance().appSearchEnabled) {
                first = thirdPartyAppList;
                second = dangbeiAppList;
            } else {
                first = dangbeiAppList;
                second = thirdPartyAppList;
            }
            for (AppInfoProvider info : second) {
                if (info.getAppPkgName() != null)
                    dangbeiMap.put(info.getAppPkgName(), info);
            }
            for (AppInfoProvider info : first) {
                AppInfoProvider infoSecond = null;
                if (info.getAppPkgName() != null) {
                    thirdPartyMap.put(info.getAppPkgName(), info);
                    infoSecond = dangbeiMap.get(info.getAppPkgName());
                    if (infoSecond == null) {
                        merged.add(info);
                    } else {
                        // On equal versions, or when isOlderVersion returns false, the first
                        // list's entry is kept.
                        if (isOlderVersion(info.getAppVersion(), infoSecond.getAppVersion())) {
                            merged.add(infoSecond);
                        } else {
                            merged.add(info);
                        }

                    }

                }

            }
            for (AppInfoProvider info : second) {
                if (info.getAppPkgName() != null) {
                    AppInfoProvider infoFirst = thirdPartyMap.get(info.getAppPkgName());
                    if (infoFirst == null) {
                        merged.add(info);

                    }

                }

            }

        } else {
            if (AssistantConfig.getInstance().appSearchSfEnabled) {
                merged = thirdPartyAppList;
            } else if (AssistantConfig.getInstance().appSearchDbEnabled) {
                merged = dangbeiAppList;
            }
        }

        return merged;
    }

    /**
     * Rebuilds the adapter from the merged list each time, since merging can reorder or replace
     * entries. Load-more stays on while either source holds fewer items than its total, e.g.
     * Dangbei 10 of 10 and third-party 10 of 35 keeps it on.
     */
    private void showThirdPartyResults() {
        ArrayList<AppInfoProvider> merged = buildMergedList();

        adapter = new AppListViewAdapter(context, false);
        adapter.addAppInfos(merged);
        listView.setAdapter(adapter);
        titleText.setText(context.getString(R.string.app_search_title_thirdpatry));
        if (dangbeiAppList.size() >= dangbeiTotal && thirdPartyAppList.size() >= thirdPartyTotal) {
            listView.setCanLoadMore(false);
        } else {
            listView.setCanLoadMore(true);
        }

    }

    private void refreshResults() {
        updateResultView();
    }

    /**
     * Receives clear-history clicks from the footer button; a null callback simply ignores them.
     */
    public interface AppSearchCallback {
        public void onClearHistory();
    }

    public void setAppSearchViewCallback(AppSearchCallback cb) {
        callback = cb;
    }

}
