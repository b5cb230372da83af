/*
 * Shows video search results in a paged list that can also switch to search history. startSearch
 * resets paging, shows a loading view and runs a SearchTask for page 1 on the hosting activity's
 * executor; the task builds a source list from configuration and installed app names, calls
 * VideoApi.searchVideos, then replaces or appends list items on the UI thread. Reaching the list's
 * end runs loadMoreListener, which requests the next page while the pages requested so far cover
 * fewer than totalCount items. showHistory swaps in a history adapter and turns paging off.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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
import com.xiaomi.mitv.phone.assistant.adapter.SearchHistoryAdapter;
import com.xiaomi.mitv.phone.assistant.adapter.VideoListAdapter;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.request.VideoApi;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfoCollection;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.RCLoadingViewV2;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * 搜索页视频界面
 */
public class VideoSearchView extends RelativeLayout {

    private static final String TAG = "VideoSearchView";

    /** 视频请求分页，每一页请求个数 */
    private static final int PAGE_SIZE = 30;

    /**
     * Search term currently shown; a finished SearchTask is ignored unless its own keyword equals
     * this one.
     */
    public String keyword;

    /**
     * 1-based number of the last page shown successfully; startSearch sets it to 1 before page 1
     * arrives.
     */
    public int currentPage;

    /**
     * Match count taken from the page-1 reply, 0 before it; paging stops once page times PAGE_SIZE
     * reaches it.
     */
    public int totalCount;

    /**
     * Must be an AssistantSearchActivity: every task launch casts it to reach that activity's
     * executor, so another Context fails with ClassCastException on the first search.
     */
    public Context context;

    VideoListAdapter videoAdapter;

    View titleView;

    /**
     * Fixed list header; its child titleView is removed for history and put back for results, so
     * the list's own headers never change after initViews.
     */
    public LinearLayout titleContainer;

    public View bottomView;

    /**
     * Fixed list footer that holds bottomView, with its clear-history button, only while non-empty
     * history is shown.
     */
    public LinearLayout footerContainer;

    public ListViewEx listView;

    public SearchTask searchTask;

    public IconTextLoadingView loadingView;

    private int requestSource;

    SearchCallback callback;

    public boolean showingHistory;

    TextView titleText;

    /**
     * Starts the next page's task and returns true, or returns false when nothing is started. With
     * totalCount 75 and PAGE_SIZE 30, page 1 (30) and page 2 (60) lead to pages 2 and 3, while
     * page 3 (90 >= 75) turns load-more off.
     */
    private ListViewEx.OnLoadMoreListener loadMoreListener = new ListViewEx.OnLoadMoreListener() {
        @Override
        public boolean onLoadMore(final ListView listView) {
            final SearchTask task = searchTask;
            int nextPage = currentPage + 1;
            new StringBuilder("request next page = ").append(nextPage).append("current page = ").append(task.page);
            if (task.page * PAGE_SIZE >= totalCount) {
                VideoSearchView.this.listView.setCanLoadMore(false);
                return false;
            }
            // currentPage lags task.page while a request is in flight: with page 2 pending,
            // currentPage is 1, so nextPage 2 differs from 3 and no second page-2 request is sent.
            if (nextPage == task.page + 1) {
                searchTask = new SearchTask(task.keyword, nextPage);
                if (!((AssistantSearchActivity) context).executor.isShutdown()) {
                    searchTask.executeOnExecutor(((AssistantSearchActivity) context).executor);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Implemented by the host to learn which extra app sources a reply asks to show and when the
     * footer's clear-history button is tapped.
     */
    public interface SearchCallback {
        void onAppSourcesShown(boolean showThirdApp, boolean showDangbeiApp);

        void onClearHistory();
    }

    /**
     * One search request for one keyword and page: the request runs on the executor thread, and
     * onPostExecute updates the list on the UI thread.
     */
    public final class SearchTask extends AsyncTask<Void, Void, Result<VideoInfoCollection>> {

        String keyword;

        /**
         * Requested 1-based page; a failed page above 1 rolls it back to currentPage.
         */
        int page;

        public SearchTask(String keyword, int page) {
            super();
            this.keyword = keyword;
            this.page = page;
        }

        /**
         * Builds the comma-separated source list sent with the search. With search-all visible,
         * searchSource "a,b" and installed apps [b, c], the buffer grows to "a,b,", skips b
         * because ",a,b," contains ",b,", adds "c," and ends as "a,b,c".
         */
        @Override
        protected Result<VideoInfoCollection> doInBackground(Void... voids) {
            AppLocalManager.getInstance();
            ArrayList<String> appList = AppLocalManager.getCurrentAppNames();
            StringBuffer srcStrBuf = new StringBuffer();
            // Any exception while building the list is swallowed, and the search below still runs
            // with whatever the buffer holds.
            try {
                // Stays null when search-all is not visible, in which case every installed app
                // name is added below.
                String usedStr = null;
                if (AssistantConfig.getInstance().isSearchAllVisible()) {
                    usedStr = AssistantConfig.getInstance().searchSource;
                    if (usedStr != null && usedStr.length() > 0) {
                        String[] usedStrArr = usedStr.split(",");
                        if (usedStrArr != null) {
                            for (int i = 0; i < usedStrArr.length; ++i) {
                                srcStrBuf.append(usedStrArr[i] + ",");
                            }
                        }
                    }
                }

                if (appList != null && appList.size() > 0) {
                    for (int i = 0; i < appList.size(); i++) {
                        String app = appList.get(i);
                        if (usedStr != null && usedStr.length() > 0) {
                            // An app whose name matches a whole configured entry is not added
                            // again.
                            if (!("," + usedStr + ",").contains("," + app + ",")) {
                                srcStrBuf.append(app + ",");
                            }
                        } else {
                            srcStrBuf.append(app + ",");
                        }
                    }
                }
                // Drops the trailing comma left by the loops; an empty buffer is sent as an empty
                // string.
                if (srcStrBuf.length() > 0) {
                    srcStrBuf.deleteCharAt(srcStrBuf.length() - 1);
                    new StringBuilder("srcStr = ").append(srcStrBuf.toString());
                }
            } catch (Exception e) {
            }

            return VideoApi.searchVideos(context, keyword, page, PAGE_SIZE,
                    requestSource, srcStrBuf.toString());
        }

        @Override
        protected void onPostExecute(Result<VideoInfoCollection> result) {
            super.onPostExecute(result);
            // Drops a reply for a keyword that is no longer current, e.g. page 1 of an earlier
            // term arriving after the user searched again.
            if (!VideoSearchView.this.keyword.equals(keyword)) {
                return;
            }
            // A failed page-1 result changes nothing, and its loading view stays visible.
            if (result.isSuccess()) {
                final ArrayList<VideoInfo> list = new ArrayList<>();
                list.addAll(result.getValue().getAppList());

                // Recorded before rendering so the next load-more request is computed from this
                // page.
                currentPage = page;
                if (page == 1) {
                    // replace view
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    totalCount = result.getValue().getTotal();
                    VideoSearchView.this.showVideos(list, totalCount);
                } else {
                    VideoSearchView.this.appendVideos(list);
                }
                if (VideoSearchView.this.callback != null) {
                    VideoSearchView.this.callback.onAppSourcesShown(result.getValue().isShowThirdApp(), result.getValue().isShowDangbeiApp());
                }
            } else if (page > 1) {
                // When page 3 fails with currentPage 2, page returns to 2, so a later load-more
                // asking for page 3 matches page + 1 and retries it; marking the load-more phase
                // finished lets the list ask again.
                page = currentPage;
                listView.setLoadMorePhaseFinished(true);
            }
        }

        /**
         * Same decision as loadMoreListener, but read from this task's own keyword and page;
         * returns whether a new task was started.
         */
        private boolean loadNextPage(int nextPage) {
            new StringBuilder("request next page = ").append(nextPage).append("current page = ").append(page);
            boolean started;
            if (page * PAGE_SIZE >= totalCount) {
                listView.setCanLoadMore(false);
                started = false;
            } else if (nextPage == page + 1) {
                searchTask = new SearchTask(keyword, nextPage);
                if (!((AssistantSearchActivity) context).executor.isShutdown()) {
                    searchTask.executeOnExecutor(((AssistantSearchActivity) context).executor);
                }
                started = true;
            } else {
                started = false;
            }
            return started;
        }
    }

    public void setCanLoadMore(boolean canLoadMore) {
        listView.setCanLoadMore(canLoadMore);
    }

    public VideoSearchView(Context context) {
        this(context, null);
    }

    public VideoSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here; the context is kept for inflation, resources and the executor
     * lookup.
     */
    public VideoSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Builds the list with a title header container, an empty footer container and a load-more
     * view, and fills this layout with it; bottomView is inflated here but attached only by
     * showHistory.
     */
    private void initViews() {
        this.requestSource = VideoUtil.getConnectionType();
        // create title header
        titleView = View.inflate(context, R.layout.video_listview_title_item, null);
        titleView.setBackgroundResource(R.drawable.card_break_1);
        int yPadding = (int) context.getResources().getDimension(
                R.dimen.search_page_video_number_title_top_padding);
        int bottomPadding = (int) context.getResources().getDimension(
                R.dimen.search_page_video_number_title_bottom_padding);
        titleView.setPadding(0, yPadding, 0, bottomPadding);
        titleView.setLayoutParams(
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
        titleText = (TextView) titleView.findViewById(R.id.title_textview);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.VERTICAL);

        titleContainer.addView(titleView);

        bottomView = View.inflate(context, R.layout.search_page_listview_bottom_view, null);
        bottomView.setBackgroundResource(R.drawable.card_break_3);
        bottomView.setPadding(0, 0, 0, (int) context.getResources().getDimension(
                R.dimen.search_page_video_number_title_bottom_padding));
        bottomView.setLayoutParams(
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
        // The footer button reports through SearchCallback.onClearHistory, separate from the
        // listener passed to showHistory's adapter.
        Button clearHistoryBtn = (Button) bottomView.findViewById(R.id.button);
        clearHistoryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VideoSearchView.this.callback != null) {
                    VideoSearchView.this.callback.onClearHistory();
                }
            }
        });
        clearHistoryBtn.setText(R.string.search_page_clear_history);

        footerContainer = new LinearLayout(context);
        footerContainer.setOrientation(LinearLayout.VERTICAL);

        listView = new ListViewEx(context);
        listView.setVerticalScrollBarEnabled(false);
        // Both containers are added once, before any adapter is set; later code changes their
        // children instead of the list's headers and footers.
        listView.addHeaderView(titleContainer);
        listView.addFooterView(footerContainer);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setOnScrollListener(new PauseOnScrollListener());

        RCLoadingViewV2 loadMoreView = new RCLoadingViewV2(context);
        listView.setLoadMoreView(loadMoreView);
        listView.setOnLoadMoreListener(loadMoreListener);
        int topPadding = (int) context.getResources().getDimension(R.dimen.listview_top_padding);
        int bottomPaddingList = (int) context.getResources().getDimension(R.dimen.listview_bottom_padding);
        listView.setPadding(0, topPadding, 0, bottomPaddingList);
        listView.setClipToPadding(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(listView, listParams);

        showingHistory = false;
    }

    public void setVideoSearchViewCallback(SearchCallback callback) {
        this.callback = callback;
    }

    /**
     * Resets paging, shows the centered loading view, creating it on first use, and launches page
     * 1. A task still running for an earlier different keyword is not cancelled; onPostExecute
     * drops its reply.
     */
    public void startSearch(String keyword) {
        this.keyword = keyword;
        totalCount = 0;
        currentPage = 1;
        if (loadingView == null) {
            loadingView = new IconTextLoadingView(context);
            loadingView.setLoadingResources(R.drawable.loading_inner, R.drawable.loading_outer);
            LayoutParams wrapParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            wrapParams.addRule(CENTER_IN_PARENT);
            addView(loadingView, wrapParams);
        }
        loadingView.showLoading();
        searchTask = new SearchTask(keyword, currentPage);
        if (!((AssistantSearchActivity) context).executor.isShutdown()) {
            searchTask.executeOnExecutor(((AssistantSearchActivity) context).executor);
        }
    }

    private void appendVideos(ArrayList<VideoInfo> appList) {
        videoAdapter.addVideos(appList);
        listView.setLoadMorePhaseFinished(true);
    }

    /**
     * Shows a first page of results: restores the title, hides the clear-history footer, installs
     * a new adapter and writes the match count into the title.
     */
    private void showVideos(ArrayList<VideoInfo> appList, int totalCount) {
        // A view that already has a parent cannot be added again, so the title is re-added only
        // after showHistory detached it.
        if (titleView.getParent() == null) {
            titleContainer.addView(titleView);
        }
        footerContainer.removeAllViews();
        videoAdapter = new VideoListAdapter(context, appList, true);
        listView.setAdapter(videoAdapter);
        new StringBuilder("listsize = ").append(appList.size()).append("total count = ").append(totalCount);
        // Paging stays off when page 1 already holds every match, e.g. 12 of 12, and on for 30 of
        // 75.
        if (appList.size() == totalCount) {
            setCanLoadMore(false);
        } else {
            setCanLoadMore(true);
        }

        titleText.setText(context.getResources().getQuantityString(R.plurals.video_search_title,
                totalCount, totalCount));
        showingHistory = false;
    }

    /**
     * Switches the list to search history: the title is removed, paging is turned off and the
     * clear-history footer appears only when history has entries; onClearHistory goes to the
     * history adapter.
     */
    public void showHistory(ArrayList<String> history, ArrayList<String> rankTags,
            OnClickListener onClearHistory) {
        titleContainer.removeAllViews();

        SearchHistoryAdapter searchHistoryAdapter = new SearchHistoryAdapter(context, history,
                rankTags, onClearHistory);
        listView.setAdapter(searchHistoryAdapter);
        listView.setCanLoadMore(false);
        if (history != null && history.size() > 0) {
            if (bottomView.getParent() == null) {
                footerContainer.addView(bottomView);
            }
        } else {
            footerContainer.removeAllViews();
        }
        showingHistory = true;
    }

    private void showLoading() {
        if (loadingView == null) {
            loadingView = new IconTextLoadingView(context);
            loadingView.setLoadingResources(R.drawable.loading_inner, R.drawable.loading_outer);
            LayoutParams wrapParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            wrapParams.addRule(CENTER_IN_PARENT);
            addView(loadingView, wrapParams);
        }
        loadingView.showLoading();
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    public boolean isShowingHistory() {

        return showingHistory;
    }
}
