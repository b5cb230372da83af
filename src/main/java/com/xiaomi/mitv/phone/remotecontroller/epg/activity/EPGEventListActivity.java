/*
 * Shows EPG events in eight swipeable tabs, one EpgEventListView per tab, with a search bar that
 * filters the current page's events by name. Tab changes come from the title strip, from page
 * swipes, from the intent extras read in onCreate and from onResume. selectTab keeps currentTab,
 * the shared ChannelManager's currentIndex, the bar title and the highlighted tab text in step.
 * Edit mode starts from the search icon and ends on cancel, on emptied text or on a tab switch,
 * and the full list comes back each time. onCreate must run first, since it sets epgState, the
 * adapter and the tab views that the other methods use.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.TouchInterceptor;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.epg.model.Config;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.BaseMultiTabActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.evlerio.phone.remotecontroller.widget.PagerTitleV2;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents.ClickEvent;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents.CurrentWordSearchRequest;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents.InternalEvent;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgEventListView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.MyTextView;
import com.xiaomi.mitv.phone.remotecontroller.utils.StbBindDialogs;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EPGEventListActivity extends com.xiaomi.mitv.phone.remotecontroller.common.BaseMultiTabActivity {

    public static final String EXTRA_DEFAULT_TAB = "default_tab";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_ENTER_EDIT_MODE_DIRECTLY = "enter_edit_mode_directly";
    public static final String EXTRA_CLICK_TO_SEND_IR = "click_to_send_ir";

    private static final String TAG = EPGEventListActivity.class.getSimpleName();

    protected PagerTitleV2 pagerTitle;
    private View goToStbButton;


    /**
     * Static, so every instance shares one ChannelManager; onCreate assigns it from AppConfig and
     * selectTab records the chosen tab in its currentIndex.
     */
    private static ChannelManager epgState;
    /**
     * Tracks search-edit state, separate from the base class's editing flag, which setLoadingState
     * drives.
     */
    private boolean editMode = false;

    /**
     * Filled from the "mode" extra in onCreate, where the value "top" (any case) forces the first
     * tab.
     */
    private String mode = "";
    private Config.Category category;

    /**
     * Does nothing when the current page hasn't been created yet. Otherwise it rebuilds
     * filteredEvents from allEvents and keeps only events with a non-empty name containing the
     * word, case-sensitive: "News" keeps "World News" but drops "news at 9" and unnamed events.
     */
    private void filterEvents(String currentValue) {
        EpgEventListView v = (EpgEventListView) pagerAdapter.getCachedView(currentTab);
        if (v != null) {
            v.filteredEvents.clear();
            v.filteredEvents.addAll(v.allEvents);
            // Removing through the iterator lets the loop shrink the list it walks without a
            // ConcurrentModificationException.
            for (Iterator iter = v.filteredEvents.iterator(); iter.hasNext();) {
                Event e = (Event) iter.next();
                boolean isFitler = !TextUtils.isEmpty(e.name) && e.name.contains(currentValue);
                if (!isFitler) {
                    iter.remove();
                }
            }
            // The adapter is pointed at the filtered list itself, and notifyDataSetChanged then
            // redraws the page with it.
            v.adapter.events = v.filteredEvents;
            v.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void setLoadingState(boolean loading) {
        editing = loading;
        if (editing) {
            switchActionBar(editActionBar);
        } else {
            switchActionBar(searchBar);
        }
    }

    /**
     * Tab changes through this overload always scroll with animation.
     */
    void selectTab(int tab) {
        selectTab(tab, true);
    }

    @Override
    public final boolean isCurrentTab(int tab) {
        return currentTab == tab;
    }

    // 进入编辑模式
    private void setEditMode(boolean mode) {
        editMode = mode;
        if (mode) { // 进入编辑模式时隐藏标题和搜索按钮
            searchBar.setTitleVisibility(View.GONE);
            searchBar.setRightIconVisibility(View.GONE);
        } else {    // 退出编辑模式时恢复标题和搜索按钮,清空输入词并显示全部节目
            searchBar.setTitleVisibility(View.VISIBLE);
            searchBar.setRightIconVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(searchBar.getCurrentWord()))
                searchBar.clearText();
            EpgEventListView v = (EpgEventListView) pagerAdapter.getCachedView(currentTab);
            if (v != null)
                v.showAllEvents();
        }
    }

    @Override
    public final void refreshTabFour() {
        EpgEventListView v = (EpgEventListView) pagerAdapter.getCachedView(4);
        if (v != null)
            v.refreshData();
    }

    // 编辑栏上全选按钮的状态切换
    private void setSelectAllState(boolean selected) {
        // The flag goes into pendingSearch; while it is set, the right action reads "cancel select
        // all".
        pendingSearch = selected;
        if (selected) {
            editActionBar.setRightActionTitle(R.string.cancel_select_all);
        } else {
            editActionBar.setRightActionTitle(R.string.select_all);
        }
    }


    /**
     * setEditMode(false) restores the bar and lists all events, and the current page is then shown
     * in full once more.
     */
    private void exitEditMode() {
        setEditMode(false);
        EpgEventListView v = (EpgEventListView) pagerAdapter.getCachedView(currentTab);
        if (v != null)
            v.showAllEvents();
    }

    /**
     * Shows the add dialog when no STB exists, or the choose dialog when none is current.
     * The current device is launched only otherwise; the click event is sent in every case.
     */
    void goToStb() {
        if (!DeviceModelManager.getInstance().hasStbDevice()) {
            StbBindDialogs.showBindStbDialog(this);
        } else if (TextUtils.isEmpty(DeviceModelManager.getInstance().lineupId)) {
            StbBindDialogs.showBindStbSecondDialog(this);
        } else {
            DeviceModelManager.getInstance().launchCurrentDevice(null, -1, false);
        }
        Analytics2.dispatch(new ClickEvent("Program List Page goto STB"));
    }

    @Override
    public final void onClear() {
        hideKeyboard();
        finish();
    }

    @Override
    public final void onSearch() {
        String currentValue = searchBar.getCurrentWord();
        if (!currentValue.isEmpty()) {
            filterEvents(currentValue);
            Analytics2.dispatch(new CurrentWordSearchRequest(currentValue));
            hideKeyboard();
            return;
        }
        hideKeyboard();
    }

    @Override
    public final void onFocusChanged(boolean focused) {
        if (!focused) {
            hideKeyboard();
        } else {
            showKeyboard();
        }
        return;
    }

    @Override
    public final void loadData(boolean fromUser) {
        return;
    }

    @Override
    public final void onCancel() {
        searchBar.clearText();
        EpgEventListView v = (EpgEventListView) pagerAdapter.getCachedView(currentTab);
        if (v != null)
            v.showAllEvents();
        exitEditMode();
    }

    @Override
    public final void onRightIconClick() {
        setEditMode(true);
        showKeyboard();
    }

    @Override
    public final void selectTab(int tab, boolean scrollAnim) {
        if (tab < 0 || tab > tabViews.size() || tab > pagerAdapter.getCount()) {
            return;
        }
        // Moving to another tab while editing clears the word and leaves edit mode, so the old
        // page's filter is not carried over.
        if (currentTab != tab) {
            pagerAdapter.getCachedView(currentTab);
            if (editMode) { // 切换tab时退出编辑模式
                searchBar.clearText();
                setEditMode(false);
            }
        }
        currentTab = tab;
        searchBar.setTitle(subtitles[currentTab].toString());

        Analytics2.dispatch(new InternalEvent("Internal----" + titles[currentTab]));
        // Stores the index in the shared ChannelManager as well as in currentTab.
        epgState.currentIndex = tab;
        viewPager.setCurrentItem(tab, scrollAnim);
        // Exactly one tab view, the one matching tab, ends up selected.
        for (int i = 0; i < tabViews.size(); i++) {
            MyTextView view = (MyTextView) tabViews.get(i);
            view.setSelected(i == tab);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);
        epgState = (ChannelManager) AppConfig.getEpgManager();
        searchBar.setTitle(R.string.epg_all_channels);
        searchBar.setTitleVisibility(View.VISIBLE);
        searchBar.setRightIconRes(R.drawable.ic_search);
        searchBar.rightIcon.setContentDescription(getResources().getString(R.string.search));
        searchBar.setRightIconVisibility(View.VISIBLE);
        searchBar.setCallback(this);
        searchBar.setTextWatcher(this);
        searchBar.setFocusHint(getResources().getString(R.string.epg_event_search_hint));
        searchBar.setUnFocusHint(getResources().getString(R.string.epg_event_search_hint));
        viewPager = (ViewPagerEx) findViewById(R.id.program_pageviewer);
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        viewPager.setVerticalScrollBarEnabled(false);
        viewPager.setHorizontalScrollBarEnabled(false);
        // viewPager不拦截触摸事件
        viewPager.setOnTouchInterceptor(new TouchInterceptor() {

            @Override
            public void release() {
            }

            @Override
            public boolean intercept() {
                return false;
            }
        });
        pagerTitle = (PagerTitleV2) findViewById(R.id.program_page_title);
        pagerTitle.setIndicatorInvisible(false);
        pagerTitle.setLeftPadding(66);
        pagerTitle.setRightPadding(66);
        int tabWidth = getResources().getDimensionPixelSize(R.dimen.margin_72);
        int indicatorWidth = getResources().getDimensionPixelSize(R.dimen.margin_6);
        pagerTitle.setIndicatorSize(tabWidth, indicatorWidth);
        pagerTitle.bringToFront();
        subtitles = getResources().getTextArray(R.array.epg_program_tab_actionbar);
        titles = getResources().getTextArray(R.array.epg_program_tab);
        tabViews = new ArrayList<View>();
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_40);
        // Builds a fixed eight tabs, so the epg_program_tab array must hold at least eight entries
        // or titles[i] throws.
        for (int i = 0; i < 8; i++) {
            final MyTextView tv = (MyTextView) View.inflate(getApplicationContext(), R.layout.my_text_view,
                    null);
            // The bottom padding is 9px less than the top. For example, padding = 40 gives 40 on top and
            // 31 below.
            tv.setPadding(0, padding, 0, padding - 9);
            tv.setText(titles[i]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tabViews.add(tv);
        }
        pagerTitle.setTabs(tabViews);
        // Taps on the title strip go to EventListPageChangeListener.
        pagerTitle.setOnPagerTitleListener(new EventListPageChangeListener(this));
        // Swipes update only the title strip and the highlighted tab text here; currentTab and
        // epgState.currentIndex are not changed by this listener.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int offset) {
                pagerTitle.onPageScrolled(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                pagerTitle.setCurrentTab(position);
                for (int i = 0; i < tabViews.size(); i++) {
                    MyTextView view = (MyTextView) tabViews.get(i);
                    view.setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                pagerTitle.onPageScrollStateChanged(state);
            }
        });
        // One page per tab view; pages are made on demand through createView.
        pagerAdapter = new EventPagerAdapter(this, tabViews.size());
        viewPager.setAdapter(pagerAdapter);
        Intent intent = getIntent();

        mode = intent.getStringExtra("mode");
        category = intent.getParcelableExtra("category");
        Integer index;
        // Unless mode is "top", a category whose name is a key in TAB_INDEX_MAP opens its mapped
        // tab; everything else opens tab 0. For example, mode "TOP" with a mapped category still
        // gives tab 0.
        if (!mode.equalsIgnoreCase("top") && category != null
                && (index = EpgEventListView.TAB_INDEX_MAP.get(category.name)) != null) {
            tabCount = index;
        } else {

            tabCount = 0;
        }

        // A missing or empty "from" extra is reported as "homepage", so the event reads
        // "homepage----" plus the starting tab's title.
        String from = intent.getStringExtra(EXTRA_FROM);
        if (TextUtils.isEmpty(from)) {
            from = "homepage";
        }
        Analytics2.dispatch(new InternalEvent(from + "----" + titles[tabCount]));
        // Only recorded here; onResume applies it through selectTab without animation.
        currentTab = tabCount;
        goToStbButton = findViewById(R.id.go_to_stb_btn);
        goToStbButton.setOnClickListener(EventListClickListener.create(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the saved tab on every resume, jumping straight to the page with no scroll
        // animation.
        selectTab(currentTab, false);
    }

    /**
     * Each page starts with an empty event list, which the view's getData call then fills.
     */
    private final class EventPagerAdapter extends TabPagerAdapter {

        public EventPagerAdapter(Activity activity, int count) {
            super(activity, count);
        }

        @Override
        public View createView(int position) {
            ArrayList<Event> eventList = new ArrayList<Event>();
            EpgEventListView view = new EpgEventListView(hostActivity, eventList, loadingCallback, position);
            view.setRefreshListener(refreshListener);
            view.getData();
            return view;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Puts the cursor just after the changed text: inserting one character at position 3 gives
        // start 3 plus count 1, so the cursor goes to 4.
        searchBar.setSelection(start + count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        searchBar.setCancelVisible(s.length() > 0);

        if (s.length() == 0) {
            if (editMode) {
                EpgEventListView v = (EpgEventListView) pagerAdapter.getCachedView(currentTab);
                if (v != null)
                    v.showAllEvents();
                exitEditMode();
            }
        } else {
            filterEvents(s.toString());
        }
    }

}
