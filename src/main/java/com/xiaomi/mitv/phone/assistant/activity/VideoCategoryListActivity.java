/*
 * Shows a video category as a ViewPager with one ListViewEx per filter tab: an "All" tab plus one
 * tab per filter that the intent marks as having items and that has a name. Each page loads lazily
 * in pages of 30 through loadPageIfNeeded and requestData. requestData calls VideoApi
 * asynchronously, and the response returns through a weakly held PageRequest to onDataLoaded,
 * which appends the videos and records the loaded page number in a view tag. The result of the
 * separate filter screen decides what is shown. An empty selection returns to the "All" page, and
 * a single filter with its own tab switches the pager to that tab. Any other selection hides the
 * pager and shows one combined result list with removable filter buttons. Per-list state lives in
 * view tags: the tab's filter id, the tab's pager index, the last loaded page and the total count.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.phone.assistant.adapter.VideoListAdapter;
import com.xiaomi.mitv.phone.assistant.request.VideoApi;
import com.xiaomi.mitv.phone.assistant.request.model.TagInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoFilterInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoInfoCollection;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.RCLoadingViewV2;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.PauseOnScrollListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plugs into LoadingActivity through showLoading, hideLoading and showRetry, and handles its two
 * click callbacks below.
 */
public class VideoCategoryListActivity extends LoadingActivity {

    private static final String LOG_TAG = "VideoCategoryList";
    /**
     * Plain tag of the "All" tab, so a request for that tab sends this value as its filter id.
     */
    private static final int NO_FILTER_ID = -1;
    /**
     * Identifies the filter screen's result in onActivityResult; any other request code is passed
     * to the superclass only.
     */
    private static final int FILTER_REQUEST_CODE = 9191;
    // View tag keys: tab index in the filter bar, last loaded page, total item count
    private static final int FILTER_INDEX_KEY = R.dimen.margin_2;
    /**
     * View.setTag(int, Object) only accepts resource ids as keys, which is why these keys are
     * dimension resource ids rather than plain constants.
     */
    private static final int PAGE_NUMBER_KEY = R.dimen.margin_3;
    private static final int TOTAL_COUNT_KEY = R.dimen.margin_4;
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_NAME = "category_name";
    public static final String CATEGORY_FROM = "category_from";
    public static final String CATEGORY_FILTER = "category_filter";
    public static final String CATEGORY_FILTER_EXTRA = "category_filter_extra";
    HorizontalScrollView filterScrollView = null;
    LinearLayout filterListLayout = null;
    ViewPager pager;
    private PageAdapter pagerAdapter;
    private RcEntryPopup filterDialog;
    private String categoryId;
    /**
     * The tab currently drawn in the highlight colour; setSelectedTab restores the previous one
     * before replacing it.
     */
    private TextView selectedTabView;

    @Override
    public void onLoadingClick() {
        // do nothing
    }

    @Override
    public void onLoadFailClick() {
        // Retries the combined result list while it is showing. Otherwise retries page 1 of
        // whichever pager page is current, skipped if that page was already loaded.
        if (resultListView != null && resultListView.getVisibility() == View.VISIBLE) {
            refreshResultList();
            return;
        }
        int index = pager.getCurrentItem();
        loadPageIfNeeded(index, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_category_list);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup still showing when the activity is destroyed would be left attached to a window
        // that no longer exists, so it is dismissed here.
        if (filterDialog != null && filterDialog.isShowing()) {
            filterDialog.dismiss();
        }

    }

    /**
     * Filter groups from the intent; passed on unchanged to the filter screen each time it is
     * opened.
     */
    List<VideoFilterInfo> filterInfos;
    /**
     * Maps each tag id to its display name, collected from every filter group; this is where tabs
     * and filter buttons get their labels.
     */
    private Map<Integer, String> filterNames = new HashMap<Integer, String>();
    /**
     * The current filter selection. It is sent to the filter screen and compared with the ids that
     * screen returns.
     */
    ArrayList<Integer> selectedFilterIds = new ArrayList<Integer>();
    HorizontalScrollView selectedFilterScrollView = null;
    LinearLayout selectedFilterGroup = null;
    View categoryLayout;

    /**
     * A ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
     * added, such as a load-more view. This returns the inner adapter so callers can cast it to
     * VideoListAdapter.
     */
    private static Adapter unwrapAdapter(ListView lv) {
        ListAdapter adapter = lv.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter)
                .getWrappedAdapter() : lv.getAdapter();
    }

    private void initViews() {
        categoryId = getIntent().getStringExtra(CATEGORY_ID);
        // The extra is a JSON object whose keys are filter ids and whose values are counts. Only
        // keys with a positive count become available filters, and a non-numeric key makes
        // Integer.valueOf throw NumberFormatException.
        String filterSupported = getIntent().getStringExtra(CATEGORY_FILTER_EXTRA);
        JSONObject filterJSON = new JsonBuilder(filterSupported).toJsonObject();
        for (Iterator<String> iter = filterJSON.keys(); iter.hasNext(); ) {
            String key = iter.next();
            if (key != null) {
                int num = filterJSON.optInt(key);
                if (num > 0) {
                    availableFilterIds.add(Integer.valueOf(key));
                }
            }
        }

        // May be null, which gives zero filter groups and therefore no names, so only the "All"
        // tab is built.
        filterInfos = (List<VideoFilterInfo>) getIntent().getSerializableExtra(
                CATEGORY_FILTER);
        int filterCount = filterInfos != null ? filterInfos.size() : 0;
        for (int i = 0; i < filterCount; i++) {
            TagInfo[] tags = filterInfos.get(i).getTag();
            for (int j = 0; j < tags.length; j++) {
                // If the same tag id appears in two groups, the later group's name replaces the
                // earlier one.
                filterNames.put(tags[j].getId(), tags[j].getName());
            }
        }
        final String categoryName = getIntent().getStringExtra(CATEGORY_NAME);
        setTitle(categoryName);
        filterListLayout = (LinearLayout) findViewById(R.id.video_categrory_list_filter_list);
        filterScrollView = (HorizontalScrollView) findViewById(R.id.video_categrory_list_scroll);
        filterScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        TextView filterView;
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        int setPadding = getResources().getDimensionPixelSize(R.dimen.margin_45);

        // "All" tab
        String string = getString(R.string.video_filter_all);
        filterView = createFilterTab();
        filterView.setPadding(setPadding, 0, setPadding, 0);
        filterView.setOnClickListener(new VideoCategoryListActivity.FilterTabClickListener());
        // The plain tag holds the filter id, which is read by loadPageIfNeeded and tabIndexOf.
        // FILTER_INDEX_KEY holds the pager position.
        filterView.setTag(NO_FILTER_ID);
        filterView.setText(string);
        filterView.setTag(FILTER_INDEX_KEY, 0);
        filterListLayout.addView(filterView, 0, layoutParams);
        setSelectedTab(filterView);

        // One tab per supported filter that has a name
        int texIndex = 1;
        // Sorting fixes the tab order. onActivityResult and applyFilters look up a filter id's
        // pager position among the tabs built here.
        Collections.sort(availableFilterIds);
        for (int i = 0; i < availableFilterIds.size(); i++) {
            int tag = availableFilterIds.get(i).intValue();
            String name = filterNames.get(tag);
            // A filter without a name gets no tab, and texIndex advances only when a tab is added,
            // so each tab's FILTER_INDEX_KEY equals its child position. Example: available ids
            // [3,5,8] with no name for 5 give the tabs All=0, 3=1, 8=2.
            if (!TextUtils.isEmpty(name)) {
                filterView = createFilterTab();
                filterView.setPadding(setPadding, 0, setPadding, 0);
                filterView.setOnClickListener(new VideoCategoryListActivity.FilterTabClickListener());
                filterView.setTag(tag);
                filterView.setTag(FILTER_INDEX_KEY, texIndex);
                filterView.setText(name);
                filterListLayout.addView(filterView, texIndex, layoutParams);
                texIndex++;
            }
        }
        categoryLayout = findViewById(R.id.video_categrory_list_category_layout);
        findViewById(R.id.filter_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the filter screen with the filter groups, a formatted title and the
                // current selection; its answer arrives in onActivityResult under
                // FILTER_REQUEST_CODE.
                Intent intent = new Intent(VideoCategoryListActivity.this, VideoCategoryFilterActivity.class);
                intent.putExtra(VideoCategoryListActivity.CATEGORY_FILTER, (Serializable) filterInfos);
                intent.putExtra(VideoCategoryListActivity.CATEGORY_NAME,
                        String.format(VideoCategoryListActivity.this.getString(R.string.video_category_filter),
                                categoryName));
                intent.putIntegerArrayListExtra("category_filter_id", selectedFilterIds);
                VideoCategoryListActivity.this.startActivityForResult(intent, FILTER_REQUEST_CODE);
            }
        });
        // The page count is fixed here at the number of tabs, so tabs and pages stay matched by
        // index.
        pagerAdapter = new PageAdapter(this, filterListLayout.getChildCount());
        pager = (ViewPager) findViewById(R.id.video_pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                View filterTab = filterListLayout.getChildAt(i);
                // The filter bar is scrolled and highlighted only while it is visible. Page 1 is
                // still requested for every selected page, and loadPageIfNeeded skips it if it is
                // already loaded or in flight.
                if (filterTab != null && filterListLayout.getVisibility() == View.VISIBLE) {
                    filterScrollView.smoothScrollTo(filterTab.getLeft(), filterTab.getTop());
                    setSelectedTab((TextView) filterTab);
                }
                loadPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Page 0's first load comes from instantiateItem in PageAdapter, not from this listener.
        pager.setCurrentItem(0);

        selectedFilterGroup = (LinearLayout) findViewById(R.id.video_category_select_filter_btn_group);
        this.selectedFilterScrollView = (HorizontalScrollView) findViewById(R.id.video_category_select_filter_scrollview);
    }

    private void loadPage(int position) {
        loadPageIfNeeded(position, 1);
    }

    /**
     * Searches from child 1, so the "All" tab is never matched. Returns the pager position of the
     * tab whose filter id matches, or -1 when no tab has that id.
     */
    private int tabIndexOf(int filterId) {
        for (int i = 1; i < filterListLayout.getChildCount(); i++) {
            if (((Integer) filterListLayout.getChildAt(i).getTag()).intValue() == filterId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        // The popup is created and shown once, on the first focus gain; later focus changes find
        // filterDialog set and do nothing.
        if (focused && filterDialog == null) {
            filterDialog = new RcEntryPopup(this);
            View decorView = this.getWindow().getDecorView();
            filterDialog.showAtAnchor(decorView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        new StringBuilder().append(requestCode).append(",").append(resultCode).append(",").append(data);
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter screen leaves the current state unchanged.
        if (requestCode == FILTER_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                // The filter screen returns its selection under the same key it received it with;
                // a missing list is treated as no filter.
                List<Integer> filterIds = data.getIntegerArrayListExtra("category_filter_id");
                if (filterIds == null) {
                    filterIds = new ArrayList<Integer>();
                }
                String.format("check filter (to %s : from %s)",
                        Arrays.toString(filterIds.toArray()), Arrays.toString(selectedFilterIds.toArray()));

                // The comparison ignores order, so a returned [5,3] against a current [3,5] counts
                // as unchanged and nothing is reloaded.
                if (filterIds.size() != selectedFilterIds.size() || !selectedFilterIds.containsAll(filterIds)) {
                    selectedFilterIds.clear();
                    selectedFilterIds.addAll(filterIds);
                    if (selectedFilterIds.size() == 0) {
                        // No filter: back to the category pages
                        selectedFilterGroup.setVisibility(View.INVISIBLE);
                        selectedFilterScrollView.setVisibility(View.INVISIBLE);
                        if (resultListView != null) {
                            resultListView.setVisibility(View.INVISIBLE);
                        }
                        pager.setVisibility(View.VISIBLE);
                        categoryLayout.setVisibility(View.VISIBLE);
                        pager.setCurrentItem(0);
                    } else if (selectedFilterIds.size() == 1 && availableFilterIds.contains(selectedFilterIds.get(0))) {
                        // A single filter that has its own tab: switch to that page
                        int index = tabIndexOf(selectedFilterIds.get(0));
                        selectedFilterGroup.setVisibility(View.INVISIBLE);
                        selectedFilterScrollView.setVisibility(View.INVISIBLE);
                        if (resultListView != null) {
                            resultListView.setVisibility(View.INVISIBLE);
                        }
                        pager.setVisibility(View.VISIBLE);
                        categoryLayout.setVisibility(View.VISIBLE);
                        pager.setCurrentItem(index);
                    } else {
                        // Combined filters: show the separate result list
                        categoryLayout.setVisibility(View.INVISIBLE);
                        pager.setVisibility(View.INVISIBLE);
                        selectedFilterGroup.setVisibility(View.VISIBLE);
                        selectedFilterScrollView.setVisibility(View.VISIBLE);
                        if (resultListView != null) {
                            resultListView.setVisibility(View.VISIBLE);
                        }
                        updateFilterButtons();
                        // Builds the result list on first use and reloads page 1 for the new set
                        // of ids.
                        refreshResultList();
                    }
                }
            }
        }
    }

    /**
     * The combined-filter list. It is null until refreshResultList first creates it, and it is
     * placed in the root layout outside the pager.
     */
    ListViewEx resultListView;
    /**
     * Filter ids with a positive count from the intent, sorted in initViews; tab order follows
     * this list.
     */
    private ArrayList<Integer> availableFilterIds = new ArrayList<Integer>();
    /**
     * Page number requested but not yet answered, per pager list. onDataLoaded removes the entry
     * when any response for that list arrives.
     */
    private final Map<ListViewEx, Integer> pendingPages = new HashMap<ListViewEx, Integer>();

    /**
     * Requests page pageNum for the pager page at index. Returns false only when a request was
     * started and true when nothing was requested. Example for a fresh page with tags -1/-1:
     * pageNum 1 passes every check, 1 is recorded as pending, and the request is sent.
     */
    final boolean loadPageIfNeeded(int index, int pageNum) {
        if (index >= filterListLayout.getChildCount() || index < 0) {
            return true;
        }
        ListViewEx page = pagerAdapter.getPage(index);
        // Nothing is requested for a pager page the adapter has not created yet.
        if (page == null) {
            return true;
        }

        // Both tags are set to -1 in createPage, so the Integer unboxing here relies on the list
        // having been built by createPage.
        int curPage = (Integer) page.getTag(PAGE_NUMBER_KEY);
        int total = (Integer) page.getTag(TOTAL_COUNT_KEY);

        // Pages at or below the last loaded one are already shown; after page 2 has loaded, a new
        // request for page 1 or 2 stops here.
        if (pageNum <= curPage) {

            String.format("request has done ,cur page: %d,total:%d,target page : %d",
                    curPage, total, pageNum);

            return true;
        }
        // A page number at or below one still in flight is not requested again.
        Integer pending = pendingPages.get(page);
        if (pending != null && pageNum <= pending) {
            return true;
        }
        // Skipped while the total tag is negative, its initial -1. Otherwise, with 30 per page,
        // curPage 3 and total 85 give 90 ≥ 85, so loading more is switched off.
        if (total >= 0 && curPage * 30 >= total) {

            String.format("All data has done ,cur page: %d,total:%d,target page : %d",
                    curPage, total, pageNum);

            page.setCanLoadMore(false);
            return true;
        }
        String.format("request info ,cur page: %d,total:%d,target page : %d",
                curPage, total, pageNum);
        View filterTab = filterListLayout.getChildAt(index);
        // The tab's plain tag is the filter id, which is -1 for "All".
        int filterId = (Integer) filterTab.getTag();
        // Recorded before sending so a second load-more for the same page, fired before the reply,
        // stops at the pending check.
        pendingPages.put(page, pageNum);
        return requestData(new int[]{filterId}, pageNum, page);
    }

    /**
     * Sends one page request for the given tag ids into listView. Returns true without a request
     * when the list has no adapter, and false once the request is sent.
     */
    private boolean requestData(int[] tagIds, int pageNum, ListViewEx listView) {
        VideoListAdapter adapter = (VideoListAdapter) unwrapAdapter(listView);
        if (adapter == null) {
            return true;
        }

        // Paired with hideLoading in onDataLoaded.
        showLoading();
        int networkType = VideoUtil.getConnectionType();
        // The page size 30 here must match the 30 used in loadPageIfNeeded and onDataLoaded, which
        // compute when all items are loaded.
        VideoApi.getChannelVideos(
                this,
                tagIds,
                networkType,
                pageNum,
                30,
                0, categoryId
        ).loadAsync(new PageRequest(this, pageNum, listView).callback);

        return false;
    }

    private Button createFilterButton() {
        final Button btn = new Button(VideoCategoryListActivity.this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            btn.setTextAppearance(R.style.video_detail_info_actors_text_textstyle);
        } else {
            btn.setTextAppearance(VideoCategoryListActivity.this, R.style.video_detail_info_actors_text_textstyle);
        }
        btn.setBackgroundResource(R.drawable.btn_video_filter_active_selector);
        btn.setGravity(Gravity.CENTER_VERTICAL);
        btn.setPadding((int) (VideoCategoryListActivity.this.getResources().getDimension(R.dimen.margin_30)), 0,
                (int) (VideoCategoryListActivity.this.getResources().getDimension(R.dimen.margin_90)), 0
        );
        // Removing the button's filter leaves the combined list when none are left; otherwise the
        // list is reloaded with the remaining ids.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn.setVisibility(View.GONE);
                // getTag() returns Object, so ArrayList.remove(Object) is chosen and the matching
                // Integer value is removed, not the element at that index.
                selectedFilterIds.remove(btn.getTag());
                if (selectedFilterIds.size() == 0) {
                    filterListLayout.setVisibility(View.VISIBLE);
                    categoryLayout.setVisibility(View.VISIBLE);
                    pager.setVisibility(View.VISIBLE);
                    selectedFilterGroup.setVisibility(View.INVISIBLE);
                    selectedFilterScrollView.setVisibility(View.INVISIBLE);
                    if (resultListView != null) {
                        resultListView.setVisibility(View.INVISIBLE);
                    }
                    pager.setCurrentItem(0);
                } else {
                    refreshResultList();
                }
            }

        });
        return btn;
    }

    /**
     * Keeps one button per selected id in selection order by reusing existing children first.
     * Example: with 3 buttons and 2 ids, buttons 0 and 1 are relabelled and button 2 is hidden;
     * with 1 button and 3 ids, button 0 is relabelled and two buttons are added.
     */
    private void updateFilterButtons() {
        int count = selectedFilterGroup.getChildCount();
        // Reuse existing buttons for the selected filters
        for (int i = 0; i < count; i++) {
            if (i >= selectedFilterIds.size()) {
                break;
            }
            Button btn = (Button) selectedFilterGroup.getChildAt(i);
            int filterId = selectedFilterIds.get(i);
            btn.setText(filterNames.get(filterId));
            // Made visible again because a click may have set this button to GONE.
            btn.setVisibility(View.VISIBLE);
            // The tag is the filter id that a click on this button removes from selectedFilterIds.
            btn.setTag(selectedFilterIds.get(i));
        }
        // Add buttons for the remaining filters
        if (count < selectedFilterIds.size()) {
            int height, horizontalMargin;
            getResources().getDimension(R.dimen.margin_336);
            height = (int) getResources().getDimension(R.dimen.finger_size);
            horizontalMargin = (int) getResources().getDimension(R.dimen.margin_12);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    height);
            lp.setMargins(horizontalMargin, 0, horizontalMargin, 0);

            for (int i = count; i < selectedFilterIds.size(); i++) {
                final Button btn = new Button(VideoCategoryListActivity.this);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    btn.setTextAppearance(R.style.video_detail_info_actors_text_textstyle);
                } else {
                    btn.setTextAppearance(VideoCategoryListActivity.this, R.style.video_detail_info_actors_text_textstyle);
                }
                btn.setBackgroundResource(R.drawable.btn_video_filter_active_selector);
                btn.setGravity(Gravity.CENTER_VERTICAL);
                btn.setPadding((int) (getResources().getDimension(R.dimen.margin_30)), 0, (int) (getResources().getDimension(R.dimen.margin_90)), 0);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides itself at once. updateFilterButtons makes it visible again if it
                        // is reused for a later selection.
                        btn.setVisibility(View.GONE);
                        // As in createFilterButton, the Object overload of remove is used, so the
                        // filter id value is removed rather than an index.
                        selectedFilterIds.remove(btn.getTag());
                        if (selectedFilterIds.size() == 0) {
                            filterListLayout.setVisibility(View.VISIBLE);
                            categoryLayout.setVisibility(View.VISIBLE);
                            pager.setVisibility(View.VISIBLE);
                            selectedFilterGroup.setVisibility(View.INVISIBLE);
                            selectedFilterScrollView.setVisibility(View.INVISIBLE);
                            if (resultListView != null) {
                                resultListView.setVisibility(View.INVISIBLE);
                            }
                            pager.setCurrentItem(0);
                        } else {
                            refreshResultList();
                        }
                    }

                });
                int tag = selectedFilterIds.get(i);
                btn.setText(filterNames.get(tag));
                btn.setTag(selectedFilterIds.get(i));
                selectedFilterGroup.addView(btn, lp);
            }
        } else if (count > selectedFilterIds.size()) {
            // Hide buttons that are no longer needed
            for (int i = selectedFilterIds.size(); i < count; i++) {
                // Extra buttons are hidden but kept as children so a later larger selection can
                // reuse them.
                selectedFilterGroup.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows page 1 for the current combined selection in resultListView and makes later load-more
     * requests use the same ids.
     */
    final void refreshResultList() {
        if (resultListView == null) {
            // createPage is reused for the list's setup. Its own load-more listener would target
            // pager position 100, which loadPageIfNeeded rejects because it is past the tab count,
            // so that listener is replaced below.
            resultListView = pagerAdapter.createPage(100);
            resultListView.setBackgroundResource(R.color.page_background);
            final RelativeLayout parentView = (RelativeLayout) findViewById(R.id.root);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Positions the list under the selected-filter button row inside the root
            // RelativeLayout.
            params.addRule(RelativeLayout.BELOW, selectedFilterScrollView.getId());
            parentView.addView(resultListView, params);
        } else {
            VideoListAdapter adapter = (VideoListAdapter) unwrapAdapter(resultListView);
            if (adapter != null) {
                // On a repeat refresh, the previous selection's videos are cleared before page 1
                // of the new selection arrives.
                adapter.videos.clear();
                adapter.notifyDataSetChanged();
            }
        }
        // A snapshot of the ids at this moment. Later selection changes take effect only through
        // another refresh, which installs a new listener with a new snapshot.
        final int[] tagIds = new int[selectedFilterIds.size()];
        for (int i = 0; i < tagIds.length; i++) {
            tagIds[i] = selectedFilterIds.get(i);
        }
        resultListView.setOnLoadMoreListener(new ListViewEx.OnLoadMoreListener() {
            @Override
            public boolean onLoadMore(ListView view) {
                int curIndex = ((Integer) view.getTag(PAGE_NUMBER_KEY)).intValue();
                return requestData(tagIds, curIndex + 1, resultListView);
            }
        });
        // Combined requests go straight to requestData, so they skip loadPageIfNeeded's loaded,
        // pending and total checks.
        requestData(tagIds, 1, resultListView);
    }

    private TextView createFilterTab() {
        final TextView ret = new TextView(this);
        ret.setGravity(Gravity.CENTER);
        // Minimum height equal to the finger_size dimension keeps each tab large enough to tap.
        ret.setMinHeight(getResources().getDimensionPixelSize(R.dimen.finger_size)); // a finger's size
        ret.setTextColor(getResources().getColor(R.color.blue_focus_global_9));
        ret.setFocusable(true);
        ret.setClickable(true);
        ret.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_42));
        return ret;
    }

    final class FilterTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Highlights the tab at once. Moving the pager then fires onPageSelected, which
            // scrolls the bar and loads page 1 if needed.
            setSelectedTab((TextView) v);
            int index = (Integer) v.getTag(FILTER_INDEX_KEY);
            pager.setCurrentItem(index, true);
        }
    }

    /**
     * Holds one lazily created list per tab, cached in pages by position. destroyItem only
     * detaches a view, so a page that scrolls back in is the same list with its loaded videos and
     * tags.
     */
    private final class PageAdapter extends PagerAdapter {

        protected Context context;
        ListViewEx pages[];

        public PageAdapter(Context context, int count) {
            this.context = context;
            this.pages = new ListViewEx[count];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key object and the view are
            // compared by identity.
            return object instanceof View && view == (View) object;
        }

        /**
         * Returns null for an out-of-range position or a page not yet created; loadPageIfNeeded
         * treats both as nothing to load.
         */
        private ListViewEx getPage(int position) {
            int size = pages.length;
            return position >= 0 && position < size ? pages[position] : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells ViewPager to treat every page as removed whenever the adapter reports a
            // change; the cached lists make recreating them cheap.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ListViewEx lv;
            lv = pages[position];
            if (lv == null) {
                lv = createPage(position);
                pages[position] = lv;
                // Only position 0 loads on creation. Other pages load when selected, through
                // onPageSelected.
                if (position == 0) {
                    loadPage(0);
                }
            }
            container.addView(lv);
            return lv;
        }

        public final ListViewEx createPage(final int position) {
            ListViewEx lv = new ListViewEx(context);
            lv.setVerticalScrollBarEnabled(false);
            lv.setClipToPadding(false);
            lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lv.setDivider(null);
            lv.setDividerHeight(0);
            lv.setSelector(co.ralderia.sensy.R.color.transparent);
            int margin_15 = (int) context.getResources().getDimension(R.dimen.margin_15);
            lv.setPadding(
                    margin_15,
                    (int) context.getResources()
                            .getDimension(R.dimen.margin_25), margin_15,
                    (int) context.getResources()
                            .getDimension(R.dimen.margin_20)
            );
            VideoListAdapter adapter = new VideoListAdapter(context,
                    new ArrayList<VideoInfo>());
            lv.setAdapter(adapter);
            lv.setLoadMoreView(new RCLoadingViewV2(context));
            // -1 marks no page loaded and no known total; loadPageIfNeeded reads both tags and
            // relies on them being set.
            lv.setTag(PAGE_NUMBER_KEY, -1);
            lv.setTag(TOTAL_COUNT_KEY, -1);
            lv.setOnScrollListener(new PauseOnScrollListener());
            lv.setCanLoadMore(true);
            lv.setOnLoadMoreListener(new ListViewEx.OnLoadMoreListener() {
                @Override
                public boolean onLoadMore(ListView view) {
                    int curIndex = ((Integer) view.getTag(PAGE_NUMBER_KEY)).intValue();
                    // Asks for the page after the last loaded one; position is fixed per list, so
                    // each list loads into its own slot.
                    return loadPageIfNeeded(position, curIndex + 1);
                }
            });
            return lv;
        }
    }

    /**
     * Handles a page response for listView, called only through PageRequest when both the activity
     * and the list still exist.
     */
    private void onDataLoaded(Result<VideoInfoCollection> ret, int pageNum,
                              ListViewEx listView) {
        hideLoading();
        // Clears the in-flight marker whether the request succeeded or failed, so the same page
        // can be asked for again.
        pendingPages.remove(listView);
        VideoListAdapter adapter = (VideoListAdapter) unwrapAdapter(listView);
        if (adapter != null) {
            if (ret.isSuccess() && ret.getValue() != null) {
                adapter.addVideos(ret.getValue().getAppList());
                if (pageNum == 0) {
                    listView.setTag(PAGE_NUMBER_KEY, ret.getValue().getTotal());
                }
                // Records the page just loaded, so the next load-more asks for pageNum + 1.
                listView.setTag(PAGE_NUMBER_KEY, pageNum);
                // With 30 items per page, page 3 of a total of 85 gives 90 ≥ 85, so loading more
                // stops; page 2 gives 60 < 85, so it continues.
                if (pageNum * 30 >= ret.getValue().getTotal()) {
                    listView.setCanLoadMore(false);
                } else {
                    listView.setCanLoadMore(true);
                }
            } else if (pageNum == 1) { // request first page fail.
                showRetry();
            }
            // Runs after every response with an adapter, success or failure, to end the list's
            // current load-more phase.
            listView.setLoadMorePhaseFinished(true);
        }
    }

    /**
     * Applies a filter selection in the same three ways as onActivityResult: no filter, a single
     * filter with its own tab, or a combined list. Nothing happens when the ids match the current
     * selection regardless of order.
     */
    private void applyFilters(List<Integer> filterIds) {
        if (filterIds == null) {
            filterIds = new ArrayList<Integer>();
        }
        String.format("check filter (to %s : from %s)",
                Arrays.toString(filterIds.toArray()), Arrays.toString(selectedFilterIds.toArray()));

        if (filterIds.size() != selectedFilterIds.size() || !selectedFilterIds.containsAll(filterIds)) {
            selectedFilterIds.clear();
            selectedFilterIds.addAll(filterIds);
            if (selectedFilterIds.size() == 0) {
                // No filter: back to the category pages
                selectedFilterGroup.setVisibility(View.INVISIBLE);
                selectedFilterScrollView.setVisibility(View.INVISIBLE);
                if (resultListView != null) {
                    resultListView.setVisibility(View.INVISIBLE);
                }
                pager.setVisibility(View.VISIBLE);
                categoryLayout.setVisibility(View.VISIBLE);
                pager.setCurrentItem(0);
            } else if (selectedFilterIds.size() == 1 && availableFilterIds.contains(selectedFilterIds.get(0))) {
                // A single filter that has its own tab: switch to that page
                int index = tabIndexOf(selectedFilterIds.get(0));
                selectedFilterGroup.setVisibility(View.INVISIBLE);
                selectedFilterScrollView.setVisibility(View.INVISIBLE);
                if (resultListView != null) {
                    resultListView.setVisibility(View.INVISIBLE);
                }
                pager.setVisibility(View.VISIBLE);
                categoryLayout.setVisibility(View.VISIBLE);
                pager.setCurrentItem(index);
            } else {
                // Combined filters: show the separate result list
                categoryLayout.setVisibility(View.INVISIBLE);
                pager.setVisibility(View.INVISIBLE);
                selectedFilterGroup.setVisibility(View.VISIBLE);
                selectedFilterScrollView.setVisibility(View.VISIBLE);
                if (resultListView != null) {
                    resultListView.setVisibility(View.VISIBLE);
                }
                updateFilterButtons();
                refreshResultList();
            }
        }
    }

    /**
     * Restores the default text colour on the previous tab and gives the new one the highlight
     * colour; passing null only clears the highlight.
     */
    private void setSelectedTab(TextView v) {
        if (selectedTabView != null) {
            selectedTabView.setTextColor(getResources().getColor(R.color.global_text_9));
        }
        selectedTabView = v;
        if (v != null) {
            v.setTextColor(getResources().getColor(R.color.v5_blue_color));
        }
    }

    // Holds weak references so a late response does not keep the activity or list alive
    private static final class PageRequest {

        WeakReference<VideoCategoryListActivity> activityRef;
        int pageNum;
        WeakReference<ListViewEx> listRef;
        Callback<Result<VideoInfoCollection>> callback;

        /**
         * A null activity or list leaves that reference null, and the callback then ignores the
         * response.
         */
        PageRequest(VideoCategoryListActivity activity, final int pageNum, ListViewEx listView) {
            if (activity != null) {
                activityRef = new WeakReference<VideoCategoryListActivity>(activity);
            }
            this.pageNum = pageNum;
            if (listView != null) {
                listRef = new WeakReference<ListViewEx>(listView);
            }

            this.callback = new Callback<Result<VideoInfoCollection>>() {

                @Override
                public void onResult(Result<VideoInfoCollection> ret) {
                    // If either the activity or the list has been collected, the response is
                    // dropped without calling onDataLoaded.
                    if (activityRef != null && activityRef.get() != null
                            && listRef != null && listRef.get() != null) {
                        activityRef.get().onDataLoaded(ret, pageNum, listRef.get());
                    }
                }

            };
        }

    }

}
