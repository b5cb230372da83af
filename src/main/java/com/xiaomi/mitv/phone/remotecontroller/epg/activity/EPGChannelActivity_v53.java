/*
 * Shows a channel list screen with five swipeable tabs, each a ChannelListView, and a search bar
 * that narrows the current tab's list by channel number or name. onCreate builds the tabs and
 * pager and picks a starting tab; onResume reloads favourites, requests all events asynchronously
 * through dataUpdateListener, and reselects that tab. refreshChannelEvents turns the returned data
 * into one Event per channel, showing what is airing now, and pushes it with the channel list into
 * every page already created. The static epgManager holds the shared ChannelManager and its
 * currentTab, so a later launch without a default_tab extra reopens the last tab. Other methods
 * send channel numbers as IR through DeviceModelManager or open the bound set-top box.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.PagerTitleV2;
import com.evlerio.phone.remotecontroller.widget.TouchInterceptor;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.epg.model.EventList;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.BaseMultiTabActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.ChannelListView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGFavChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.MyTextView;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents;
import com.xiaomi.mitv.phone.remotecontroller.event.PageEvent;
import com.xiaomi.mitv.phone.remotecontroller.event.AnalyticsHub;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.CombinedTvStbActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.StbBindDialogs;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EPGChannelActivity_v53 extends BaseMultiTabActivity {
    /**
     * Intent extra naming where the screen was opened from; onCreate puts it into an analytics
     * event, using "unknown" when it is absent or empty.
     */
    public static final String FROM_EXTRA = "from";
    /**
     * Boolean intent extra read into clickToSendIr in onCreate; it defaults to false.
     */
    public static final String CLICK_TO_SEND_IR_EXTRA = "click_to_send_ir";
    /**
     * Tab indices serve as pager positions and as indices into titles and subtitles; TAB_COUNT
     * must match the number of tab views and pages created.
     */
    public static final int TAB_FAVORITE = 3;
    public static final int TAB_SEARCH = 4;
    public static final int TAB_FIRST = 0;
    public static final int TAB_SECOND = 1;
    public static final int TAB_THIRD = 2;
    public static final int TAB_COUNT = 5;
    /**
     * Intent extra with the tab to open; a missing or negative value falls back to the tab last
     * stored in epgManager.currentTab.
     */
    public static final String DEFAULT_TAB_EXTRA = "default_tab";
    private static final String TAG = "EPGChannelActivity_v2";
    private boolean clickToSendIr;
    protected PagerTitleV2 pagerTitle;
    /**
     * Holds one Event per channel, in channel-list order, rebuilt by refreshChannelEvents and
     * handed to each page; search filtering copies from it.
     */
    List<Event> currentEvents = new ArrayList();
    List<Channel> channels = new ArrayList();
    private boolean searchMode = false;
    private View goToStbButton;
    /**
     * Reusable buffer for search results; filterChannels clears and refills it on each call.
     */
    private List<Event> filteredEvents = new ArrayList();
    private ChannelManager.ChangeListener searchState;
    /**
     * Static, so the ChannelManager and its currentTab are shared by every instance; onCreate
     * assigns it before the other methods use it.
     */
    static ChannelManager epgManager;

    /**
     * Passed to getAllEventsAsync in loadData to receive the event data.
     */
    private EpgManager.OnDataUpdated dataUpdateListener = EventsUpdateListener.create(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_v53);

        epgManager = (ChannelManager) com.xiaomi.mitv.phone.remotecontroller.AppConfig.getEpgManager();

        Intent intent = getIntent();
        // A channel_list extra, whatever its value, makes the device list and the channel manager
        // reload before the screen is built.
        if (intent.hasExtra("channel_list")){
            DeviceModelManager.SingletonHolder.getInstance().reloadDevices();
            ChannelManager channelManager = (ChannelManager) com.xiaomi.mitv.phone.remotecontroller.AppConfig.getEpgManager();
            channelManager.reload();
        }
        searchBar.setTitle(R.string.epg_all_channels);
        searchBar.setTitleVisibility(View.VISIBLE);


        // UI Search
        searchBar.setRightIconRes(R.drawable.ic_search);
        searchBar.rightIcon.setContentDescription(getResources().getString(R.string.search));
        searchBar.setRightIconVisibility(View.VISIBLE);
        // The activity itself receives the search bar's callbacks and text changes, handled below
        // by onSearch, onCancel, onRightIconClick, afterTextChanged and related methods.
        searchBar.setCallback(this);
        searchBar.setTextWatcher(this);
        searchBar.setFocusHint(getResources().getString(R.string.epg_channel_search_hint));
        searchBar.setUnFocusHint(getResources().getString(R.string.epg_channel_search_hint));

        viewPager = (ViewPagerEx) findViewById(R.id.channel_pageviewer);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setVerticalScrollBarEnabled(false);
        viewPager.setHorizontalScrollBarEnabled(false);
        // The installed interceptor answers false to every intercept query and does nothing on
        // release.
        viewPager.setOnTouchInterceptor(new TouchInterceptor() {
            @Override
            public final boolean intercept() {
                return false;
            }

            @Override
            public final void release() {

            }
        });
        pagerTitle = (PagerTitleV2) findViewById(R.id.channel_page_title);
        pagerTitle.setTabInterval(R.dimen.margin_87);
        pagerTitle.setIndicatorInvisible(false);
        int indicatorWidth = getResources().getDimensionPixelSize(R.dimen.margin_72);
        int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.margin_6);
        pagerTitle.setIndicatorSize(indicatorWidth, indicatorHeight);
        pagerTitle.bringToFront();

        subtitles = getResources().getTextArray(R.array.epg_channel_tab_actionbar_v53);
        titles = getResources().getTextArray(R.array.epg_channel_tab_v53);
        tabViews = new ArrayList<>();
        int tabPadding = getResources().getDimensionPixelSize(R.dimen.margin_40);
        // Creates one tab view per page, labelled from titles, so titles needs at least TAB_COUNT
        // entries.
        for (int i = 0; i < TAB_COUNT; i++) {
            MyTextView textView = (MyTextView) View.inflate(getApplicationContext(), R.layout.my_text_view, null);
            textView.setPadding(0, tabPadding, 0, tabPadding - 9);
            textView.setText(titles[i]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tabViews.add(textView);
        }
        pagerTitle.setTabs(tabViews);
        pagerTitle.setOnPagerTitleListener(new ChannelPageChangeListener(this));

        // Keeps the title strip and the tab highlight in step with swipes; on scroll, only the
        // integer pixel offset is forwarded, not the float fraction.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public final void onPageSelected(int position) {
                pagerTitle.setCurrentTab(position);
                for (int i = 0; i < tabViews.size(); i++) {
                    tabViews.get(i).setSelected(i == position);
                }
            }

            @Override
            public final void onPageScrollStateChanged(int position) {
                pagerTitle.onPageScrollStateChanged(position);
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int offset) {
                pagerTitle.onPageScrolled(position, offset);
            }

        });
        pagerAdapter = new ChannelPagerAdapter(this);

        viewPager.setAdapter(pagerAdapter);
        clickToSendIr = intent.getBooleanExtra(CLICK_TO_SEND_IR_EXTRA, false);
        // A missing extra gives -1, so the remembered tab is used: a previous visit that ended on
        // the favourites tab reopens at index 3.
        int defaultTab = intent.getIntExtra(DEFAULT_TAB_EXTRA, -1);
        if (defaultTab < 0) {
            defaultTab = epgManager.currentTab;
        }
        String fromString = intent.getStringExtra(FROM_EXTRA);
        if (TextUtils.isEmpty(fromString)) {
            fromString = "unknown";
        }
        // titles is indexed directly, so defaultTab must be a valid index into it at this point.
        AnalyticsHub.dispatch(new ActionEvents.InternalEvent(fromString + "----"
                + titles[defaultTab]));

        goToStbButton = findViewById(R.id.go_to_stb_btn);
        // The set-top box button appears only when the IR function is enabled; otherwise it is
        // removed from the layout.
        if (com.xiaomi.mitv.phone.remotecontroller.AppConfig.isShowIrFunction()) {
            goToStbButton.setOnClickListener(ChannelGoToStbClickListener.create(this));
        } else {
            goToStbButton.setVisibility(View.GONE);
        }
        // Only recorded here; onResume passes it to selectTab, which moves the pager.
        this.currentTab = defaultTab;
    }

    // Event start and end times are in seconds
    private static Event findCurrentEvent(List<Event> events) {
        long now = System.currentTimeMillis();
        for (Event event : events) {
            // Both bounds are exclusive: with start 100 and end 200, now = 150000 ms matches,
            // while now = 200000 ms does not. The first match in list order wins, and null means
            // nothing is airing.
            if (event.start * 1000L < now && event.end * 1000L > now) {
                return event;
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume: favourites reload, then an event request that is not
        // user-initiated, then the remembered tab is selected without animation.
        epgManager.loadFavChannels();
        loadData(false);
        selectTab(currentTab, false);
    }

    private static void sendChannelIr(Channel channel, String pre) {
        if (channel != null) {
            // cust_number takes priority over number; a value that fails to parse is logged and
            // leaves num at -1, so nothing is sent. Example: an empty cust_number and number "12"
            // send 12, tagged "channel_12" when pre is null or empty.
            int num = -1;
            try {
                if (!TextUtils.isEmpty(channel.cust_number)) {
                    num = Integer.parseInt(channel.cust_number);
                } else if (!TextUtils.isEmpty(channel.number)) {
                    num = Integer.parseInt(channel.number);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (num >= 0) {
                new StringBuilder("Send Channel IR, Num:").append(channel.number);
                DeviceModelManager.SingletonHolder.getInstance()
                        .sendChannelNumber(num, pre == null || pre.isEmpty() ? "channel_" + channel.number : pre);
            }
        }
    }

    private static void sendFavChannelIr(EPGFavChannelManager.FavChannel favChannel, String pre) {
        // Copies the favourite's fields into a Channel, then applies the same cust_number-first
        // parsing and sending rules as sendChannelIr.
        Channel channel = new Channel();
        channel._id = favChannel._id;
        channel.name = favChannel.name;
        channel.number = favChannel.number;
        channel.cust_number = favChannel.cust_number;
        channel.poster = favChannel.poster;
        channel.type = favChannel.type;
        int num = -1;
        try {
            if (!TextUtils.isEmpty(channel.cust_number)) {
                num = Integer.parseInt(channel.cust_number);
            } else if (!TextUtils.isEmpty(channel.number)) {
                num = Integer.parseInt(channel.number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (num >= 0) {
            new StringBuilder("Send Channel IR, Num:").append(channel.number);
            DeviceModelManager.SingletonHolder.getInstance()
                    .sendChannelNumber(num, pre == null || pre.isEmpty() ? "channel_" + channel.number : pre);
        }
    }

    @Override
    public final void refreshTabFour() {
        // Refreshes the search tab's page, index TAB_SEARCH, only if the adapter already has it
        // cached.
        ChannelListView fourTab = (ChannelListView) pagerAdapter.getCachedView(TAB_SEARCH);
        if (fourTab != null) {
            fourTab.refresh();
        }
    }

    @Override
    public final void selectTab(int tabIndex, boolean turning) {
        if (tabIndex >= 0 && tabIndex <= tabViews.size() && tabIndex <= pagerAdapter.getCount()) {
            // Changing tabs leaves search mode and clears the query, so a filter typed on one tab
            // does not carry over to another.
            if (currentTab != tabIndex) {
                pagerAdapter.getCachedView(currentTab);
                if (searchMode) {
                    searchBar.clearText();
                    setSearchMode(false);
                }
            }
            currentTab = tabIndex;
            searchBar.setTitle(subtitles[currentTab].toString());
            AnalyticsHub.dispatch(new ActionEvents.InternalEvent("Internal----" + titles[currentTab]));
            // Stored on the shared manager, so a later launch without a default_tab extra starts
            // on this tab.
            epgManager.currentTab = tabIndex;
            viewPager.setCurrentItem(tabIndex, turning);
            for (int i = 0; i < tabViews.size(); i++) {
                tabViews.get(i).setSelected(i == tabIndex);
            }
        }
    }

    @Override
    public final void loadData(boolean userRequested) {
        // userRequested is passed through unchanged; the result arrives through
        // dataUpdateListener.
        epgManager.getAllEventsAsync(dataUpdateListener, userRequested);
    }

    @Override
    public final boolean isCurrentTab(int tab) {
        return this.currentTab == tab;
    }

    @Override
    public final void setLoadingState(boolean isLoading) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Puts the cursor at the end of the just-inserted text: typing 2 characters at position 3
        // leaves it at 5.
        this.searchBar.setSelection(start + count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        this.searchBar.setCancelVisible(s.length() > 0);
        // When the query becomes empty, the filter is removed only if search mode is on, and
        // filterChannels is never called with an empty key.
        if (s.length() == 0) {
            if (this.searchMode) {
                ChannelListView oldTab = (ChannelListView) pagerAdapter.getCachedView(this.currentTab);
                if (oldTab != null) {
                    oldTab.clearFilter();
                }
            }
            return;
        }
        filterChannels(s.toString());
    }


    private void filterChannels(String searchKey) {
        // Keeps an event if its number contains the key exactly, or its channel name contains the
        // key ignoring case; for the key "cc", "CCTV-1" stays. The result goes only to the current
        // tab's page, and only if that page exists.
        this.filteredEvents.clear();
        this.filteredEvents.addAll(this.currentEvents);
        Iterator<Event> iter = this.filteredEvents.iterator();
        while (iter.hasNext()) {
            Event event = iter.next();
            boolean found = false;
            if (!TextUtils.isEmpty(event.number) && event.number.contains(searchKey)) {
                found = true;
            }
            if (!TextUtils.isEmpty(event.channel) && event.channel.toLowerCase().contains(searchKey.toLowerCase())) {
                found = true;
            }
            if (!found) {
                iter.remove();
            }
        }
        ChannelListView view = (ChannelListView) pagerAdapter.getCachedView(this.currentTab);
        if (view != null) {
            view.setFilteredList(this.filteredEvents);
        }
    }

    private void setSearchMode(boolean searchMode) {
        // Entering search mode hides the title and the search icon; leaving it restores both,
        // clears any text and removes the current page's filter.
        this.searchMode = searchMode;
        if (searchMode) {
            this.searchBar.setTitleVisibility(View.GONE);
            this.searchBar.setRightIconVisibility(View.GONE);
            return;
        }
        this.searchBar.setTitleVisibility(View.VISIBLE);
        this.searchBar.setRightIconVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(this.searchBar.getCurrentWord())) {
            this.searchBar.clearText();
        }
        ChannelListView oldTab = (ChannelListView) pagerAdapter.getCachedView(this.currentTab);
        if (oldTab != null) {
            oldTab.clearFilter();
        }
    }

    private void setSelectAllMode(boolean selectAll) {
        // Stores the flag in pendingSearch and sets the edit action bar's right title to match it.
        this.pendingSearch = selectAll;
        if (selectAll) {
            this.editActionBar.setRightActionTitle(R.string.cancel_select_all);
        } else {
            this.editActionBar.setRightActionTitle(R.string.select_all);
        }
    }

    void exitEditMode() {
        // Loads the manager's channel list and programEvents only when no channels are present
        // yet; otherwise the method does nothing.
        if (this.channels.size() == 0) {
            this.channels = epgManager.getChannelList();
            this.currentEvents.clear();
            this.currentEvents.addAll(epgManager.programEvents);
            epgManager.rebuildFavChannels();
            for (int i = 0; i < tabViews.size(); i++) {
                View viewi = pagerAdapter.getCachedView(i);
                if (viewi != null) {
                    ((ChannelListView) viewi).setData(this.currentEvents, this.channels);
                    // During a pull-to-refresh, each page's list is also told to reload.
                    if (pullRefreshing) {
                        ((ChannelListView) viewi).listView.reload();
                    }
                }
            }
        }
    }

    void goToStb() {
        // The checks run in order: without a valid bound device the bind dialog shows, with an
        // empty lineupId the EPG malfunction dialog shows, and only after both pass is the device
        // launched.
        if (!DeviceModelManager.SingletonHolder.getInstance().isCurrentDeviceValid()) {
            StbBindDialogs.showBindStbSecondDialog(this);
            return;
        } else if (TextUtils.isEmpty(DeviceModelManager.SingletonHolder.getInstance().lineupId)) {
            StbBindDialogs.showEpgMalfunctionDialog(this);
            return;
        }
        ComponentName callingApp = getCallingActivity();
        // If CombinedTvStbActivity started this screen for a result, the device is launched from
        // this activity with 9999 and true; otherwise it is launched with a null activity, -1 and
        // false.
        if (callingApp == null || !callingApp.getClassName()
                .equalsIgnoreCase(CombinedTvStbActivity.class.getCanonicalName())) {
            DeviceModelManager.SingletonHolder.getInstance().launchCurrentDevice((Activity) null, -1, false);
        } else {
            DeviceModelManager.SingletonHolder.getInstance().launchCurrentDevice(this, 9999, true);
        }
        AnalyticsHub.dispatch(new PageEvent("Channel List Page goto STB"));
    }

    void refreshChannelEvents(Object eventsObject) {
        // A null result falls back to the manager's cached channels and programEvents, as
        // exitEditMode does, and only when no channels are loaded yet.
        if (eventsObject == null) {
            if (this.channels.size() == 0) {
                this.channels = epgManager.getChannelList();
                this.currentEvents.clear();
                this.currentEvents.addAll(epgManager.programEvents);
                epgManager.rebuildFavChannels();
                for (int i = 0; i < tabViews.size(); i++) {
                    View view = pagerAdapter.getCachedView(i);
                    if (view != null) {
                        ((ChannelListView) view).setData(this.currentEvents, this.channels);
                        if (pullRefreshing) {
                            ((ChannelListView) view).listView.reload();
                        }
                    }
                }
            }
            return;
        }
        this.channels = epgManager.getChannelList();
        // Indexes the event data by channel code; if two entries share a code, the later one
        // replaces the earlier.
        Map<String, EventList.ChannelEvents> eventsByCode = new HashMap<String, EventList.ChannelEvents>();
        if (eventsObject != null) {
            EventList.AllEvents events = (EventList.AllEvents) eventsObject;
            if (events.channel != null) {
                for (EventList.ChannelEvents channelEvent : events.channel) {
                    eventsByCode.put(channelEvent.code, channelEvent);
                }
            }
        }
        this.currentEvents.clear();
        // Builds exactly one Event per channel: a copy of the programme airing now, or a blank
        // Event when the channel has no data or nothing is airing. Name and number always come
        // from the channel. Example: channels A and B with data only for A give A's current
        // programme, then an empty entry labelled with B's name and number.
        for (Channel channel : this.channels) {
            Event event = new Event();
            if (eventsObject != null) {
                EventList.ChannelEvents events2 = eventsByCode.get(channel.code);
                if (events2 != null) {
                    Event current = findCurrentEvent(events2.events);
                    if (current != null) {
                        event = new Event(current);
                    }
                }
            }
            event.channel = channel.name;
            event.number = channel.number;
            this.currentEvents.add(event);
        }
        for (int index = 0; index < tabViews.size(); index++) {
            View cachedView = pagerAdapter.getCachedView(index);
            if (cachedView != null) {
                ((ChannelListView) cachedView).setData(this.currentEvents, this.channels);
                // An active query is reapplied after new data arrives; filterChannels targets the
                // current tab's page, so it runs once per cached page but always updates that same
                // page.
                if (!TextUtils.isEmpty(this.searchBar.getCurrentWord())) {
                    filterChannels(this.searchBar.getCurrentWord());
                }
                if (pullRefreshing) {
                    ((ChannelListView) cachedView).listView.reload();
                }
            }
        }
    }

    @Override
    public final void onFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            hideKeyboard();
        } else {
            showKeyboard();
        }
    }

    @Override
    public final void onClear() {
        // Clearing from the search bar closes the whole screen, not just the query.
        hideKeyboard();
        finish();
    }

    @Override
    public final void onSearch() {
        String searchText = this.searchBar.getCurrentWord();
        // An empty query only hides the keyboard; a non-empty one filters the list and is reported
        // to analytics.
        if (!searchText.isEmpty()) {
            filterChannels(searchText);
            AnalyticsHub.dispatch(new ActionEvents.CurrentWordSearchRequest(searchText));
        }
        hideKeyboard();
    }

    @Override
    public final void onCancel() {
        // Unlike setSearchMode(false), this leaves search mode and the title and icon visibility
        // unchanged.
        this.searchBar.clearText();
        ChannelListView oldTab = (ChannelListView) pagerAdapter.getCachedView(this.currentTab);
        if (oldTab != null) {
            oldTab.clearFilter();
        }
    }

    @Override
    public final void onRightIconClick() {
        setSearchMode(true);
        showKeyboard();
    }

    public static void sendCustomChannelIr(String number) {
        // A stored custom number replaces the given one when present, while the IR tag keeps the
        // given number. Example: "007" with no custom entry parses to 7, is sent tagged
        // "channel_007", then switchChannel("7") is called. A non-numeric value throws, is logged,
        // and nothing is sent or switched.
        String custNum = com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager.getCustomNumber(number);
        if (TextUtils.isEmpty(custNum)) {
            custNum = number;
        }
        try {
            int num = Integer.parseInt(custNum);
            new StringBuilder("Send Channel IR, Customized Num:").append(number).append("Num:").append(custNum);
            DeviceModelManager.SingletonHolder.getInstance().sendChannelNumber(num, "channel_" + number);
            com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager manager = (com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager) com.xiaomi.mitv.phone.remotecontroller.AppConfig
                    .getEpgManager();
            manager.switchChannel(Integer.toString(num));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void scrollToTab(int tabIndex) {
        // Same as selectTab, but the pager animates to the new page.
        selectTab(tabIndex, true);
    }


    private final class ChannelPagerAdapter extends TabPagerAdapter {
        /**
         * The page count is TAB_COUNT, and each page is a ChannelListView built in createView.
         */
        public ChannelPagerAdapter(Activity hostActivity) {
            super(hostActivity, TAB_COUNT);
        }

        @Override
        public final View createView(int i) {
            // Each page gets its own tab index and the lists held when it is created; later data
            // reaches it through setData calls on the cached views.
            ChannelListView view = new ChannelListView(this.hostActivity, loadingCallback, i);
            view.setRefreshListener(refreshListener);
            view.setData(currentEvents, channels);
            return view;
        }
    }


}
