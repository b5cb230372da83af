/*
 * Shows one channel's programme guide over seven days, with one pager page per day starting from
 * today. onCreate builds seven day tabs in PagerTitleV2 and a WeekPagerAdapter over ViewPagerEx,
 * and keeps the current tab and the pager position in step in both directions. loadEvents reads
 * the channel from the launching Intent and asks ChannelManager for its events asynchronously.
 * updateEvents takes a list of per-day events, stores it in dayEvents, fills any page already
 * built and relabels the tabs from each day's date. A pull-down refresh sets refreshing and
 * reloads under a different cache policy, and updateEvents clears that flag.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.PagerTitleV2;
import com.evlerio.phone.remotecontroller.widget.TouchInterceptor;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.EventList;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents;
import com.xiaomi.mitv.phone.remotecontroller.event.PageEvent;
import com.xiaomi.mitv.phone.remotecontroller.event.AnalyticsHub;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGWeekListLayout;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.MyTextView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.PullDownRefreshListView;
import com.xiaomi.mitv.phone.remotecontroller.utils.StbBindDialogs;
import android.support.v4.view.PagerAdapter;
import com.xiaomi.mitv.socialtv.common.ui.BasePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EPGWeekActivity extends BaseActivity {
    private ChannelManager channelManager;
    private ViewPagerEx pager;
    private PagerTitleV2 titleBar;
    /**
     * Holds one tab per day, seven in all. Pages and tabs share the same position index in
     * updateEvents and selectPage.
     */
    ArrayList<View> tabViews;

    private Channel channel;
    /**
     * Used in the title and passed to each day's list. It stays null or empty when neither the
     * name lookup nor the Intent supplies a number.
     */
    String channelNumber;

    private int currentPage;

    WeekPagerAdapter pagerAdapter;
    CharSequence[] weekDayNames;
    private EpgManager.OnDataUpdated dataCallback;
    /**
     * Per-day event lists in page order. createPage reads this for pages built after the data
     * arrived, and updateEvents uses it to fill pages already built.
     */
    ArrayList<EventList.OneDayEvents> dayEvents = new ArrayList<EventList.OneDayEvents>();

    private int lastSelectedPage;

    private View goToStbButton;

    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_CHANNEL_CODE = "channel_code";
    public static final String EXTRA_CHANNEL_NAME = "channel_name";
    public static final String EXTRA_CHANNEL_POSTER = "channel_poster";
    public static final String EXTRA_CHANNEL_NUMBER = "channel_number";
    private final String logTag = EPGWeekActivity.class.getCanonicalName();
    /**
     * Set by refreshEvents and cleared at the end of updateEvents, so finishRefresh is called on
     * the page lists only when a pull-down refresh reload completes.
     */
    boolean refreshing = false;
    private PullDownRefreshListView.RefreshListener refreshListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_week);

        pager = (ViewPagerEx) findViewById(R.id.week_pageviewer);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // disable scroll bars on the pager
        pager.setVerticalScrollBarEnabled(false);
        pager.setHorizontalScrollBarEnabled(false);
        // This interceptor never claims a touch, so the pager handles swipes itself.
        pager.setOnTouchInterceptor(new TouchInterceptor() {
            @Override
            public boolean intercept() {
                return false;
            }

            @Override
            public void release() {

            }
        });

        titleBar = (PagerTitleV2) findViewById(R.id.week_title);
        titleBar.setTabInterval(R.dimen.epg_week_tab_view_interval);
        titleBar.setIndicatorInvisible(false);
        int indicatorWidth = getResources().getDimensionPixelSize(R.dimen.epg_week_tab_indicator_width);
        int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.epg_week_tab_indicator_height);
        titleBar.setIndicatorSize(indicatorWidth, indicatorHeight);
        titleBar.bringToFront();

        weekDayNames = getResources().getTextArray(R.array.epg_week_tab);

        tabViews = new ArrayList<View>();
        // If the dimension cannot be read, the tabs fall back to no top padding.
        int padding = 0;
        try {
            padding = getResources().getDimensionPixelSize(R.dimen.margin_40);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tab i is first labelled with the weekday i days from today. updateEvents later relabels
        // the tabs from the loaded dates.
        for (int i = 0; i < 7; i++) {
            MyTextView tab = (MyTextView) View.inflate(getApplicationContext(), R.layout.my_text_view, null);
            tab.setPadding(0, padding, 0, 0);
            tab.setText(getWeekdayName(i));
            tabViews.add(tab);
        }

        titleBar.setTabs(tabViews);
        titleBar.setOnPagerTitleListener(new WeekPageChangeListener(this));

        // Pager swipes drive the title bar. The selected page becomes the current tab and only
        // that tab is marked selected, while scroll progress is passed on so the indicator follows
        // the finger.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                titleBar.setCurrentTab(i);
                for(int index = 0; index < tabViews.size(); index++) {
                    ((MyTextView) tabViews.get(index)).setSelected(index == i);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int offset) {
                titleBar.onPageScrolled(position, offset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                titleBar.onPageScrollStateChanged(state);
            }
        });

        pagerAdapter = new WeekPagerAdapter(this);
        pager.setAdapter(pagerAdapter);

        refreshListener = new WeekRefreshListener(this);

        goToStbButton = findViewById(R.id.go_to_stb_btn);
        goToStbButton.setOnClickListener(WeekClickListener.create(this));

        // The first load uses the normal cache policy; a pull-down refresh later passes true
        // instead.
        loadEvents(false);

        // select today
        selectPage(0, false);
    }

    /**
     * Maps an offset from today into weekDayNames, indexed Sunday first, since DAY_OF_WEEK runs
     * from 1 for Sunday to 7 for Saturday. For example, on a Friday (6) with day 3, (6 + 3 - 1) %
     * 7 = 1, which is the second entry, Monday.
     */
    private String getWeekdayName(int day) {
        Calendar calendar = Calendar.getInstance();
        int weekDayIndex = (calendar.get(Calendar.DAY_OF_WEEK) + day - 1) % 7;
        return (String) weekDayNames[weekDayIndex];
    }

    /**
     * Uses the same Sunday-first indexing for a concrete date: DAY_OF_WEEK minus 1 gives 0 for
     * Sunday through 6 for Saturday.
     */
    private String getWeekdayName(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return (String) weekDayNames[ calendar.get(Calendar.DAY_OF_WEEK) - 1 ];
    }

    /**
     * Packs the channel fields into extras and adds FLAG_ACTIVITY_NEW_TASK so a non-activity
     * Context can start the screen. loadEvents needs the id, code, name and poster extras; the
     * number extra is only a fallback.
     */
    public static void launch(Context context, Channel channel) {
        Intent intent = new Intent(context, EPGWeekActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EPGWeekActivity.EXTRA_CHANNEL_ID, channel._id);
        intent.putExtra(EPGWeekActivity.EXTRA_CHANNEL_CODE, channel.code);
        intent.putExtra(EPGWeekActivity.EXTRA_CHANNEL_NAME, channel.name);
        intent.putExtra(EPGWeekActivity.EXTRA_CHANNEL_POSTER, channel.poster);
        intent.putExtra(EPGWeekActivity.EXTRA_CHANNEL_NUMBER, channel.number);
        context.startActivity(intent);
    }

    /**
     * The shared ChannelManager and a single data callback are fetched lazily, so repeated
     * refreshes reuse both. If any of the four required extras is missing, nothing is loaded and
     * the title is left unchanged.
     */
    private void loadEvents(boolean noCache) {
        if (channelManager == null) {
            channelManager = (ChannelManager) AppConfig.getEpgManager();
        }
        if (dataCallback == null) {
            dataCallback = WeekDataUpdateListener.create(this);
        }
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_CHANNEL_ID) && intent.hasExtra(EXTRA_CHANNEL_CODE)
                && intent.hasExtra(EXTRA_CHANNEL_NAME) && intent.hasExtra(EXTRA_CHANNEL_POSTER)) {
            channel = new Channel();
            channel._id = intent.getStringExtra(EXTRA_CHANNEL_ID);
            channel.code = intent.getStringExtra(EXTRA_CHANNEL_CODE);
            channel.name = intent.getStringExtra(EXTRA_CHANNEL_NAME);
            channel.poster = intent.getStringExtra(EXTRA_CHANNEL_POSTER);

            // prefer the number mapped from the channel name, fall back to the passed one
            channelNumber = ChannelManager.numberForName(channel.name);

            if(TextUtils.isEmpty(channelNumber)){
                channelNumber = intent.getStringExtra(EXTRA_CHANNEL_NUMBER);
            }
            channel.number = channelNumber;

            StringBuilder titleStringBuilder = new StringBuilder();
            // The title reads "number name" when a number is known, and just the name otherwise.
            if(!TextUtils.isEmpty(channelNumber)) {
                titleStringBuilder.append(channelNumber).append(" ");
            }
            titleStringBuilder.append(channel.name);
            setTitle(titleStringBuilder.toString());
            // Replaces the cache policy of the events API while keeping its interval. The first
            // CachePolicy argument is 32 when noCache is true and 1 otherwise.
            EpgManager.CachePolicy oldCachePolicy = this.channelManager.getApiCachePolicy("/epg/channel/events");
            if (noCache) {
                this.channelManager.setApiCachePolicy("/epg/channel/events", new EpgManager.CachePolicy(32, oldCachePolicy.interval));
            } else {
                this.channelManager.setApiCachePolicy("/epg/channel/events", new EpgManager.CachePolicy(1, oldCachePolicy.interval));
            }
            channelManager.getEventsByChannelAsync(channel, dataCallback);
        }
    }

    private final class WeekPagerAdapter extends BasePagerAdapter {
        private Activity activity;

        /**
         * Each page view is cached by position, so a revisited page reuses its view and
         * updateEvents can reach pages already built. destroyItem only detaches the view from the
         * container.
         */
        private ConcurrentHashMap<Integer, View> pageViews = new ConcurrentHashMap<Integer, View>();

        public WeekPagerAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final int getCount() {
            return 7;
        }

        /**
         * Today's page, position 0, gets setFilter(true). Events are attached only if they have
         * already loaded; otherwise updateEvents fills the page later.
         */
        private View createPage(int pos) {
            EPGWeekListLayout layout = new EPGWeekListLayout(activity, loadingClickListener);
            layout.setRefreshListener(refreshListener);
            if (pos == 0) {
                layout.setFilter(true);
            }

            if (pos < dayEvents.size()) {
                layout.setEvents(dayEvents.get(pos), channelNumber);
            }
            return layout;
        }

        public View getPageView(int pos) {
            return pageViews.get(pos);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View v = pageViews.get(position);
            if (v == null) {
                v = createPage(position);
                pageViews.put(position, v);
            }
            container.addView(v);
            return v;
        }

        @Override
        public final void destroyItem(ViewGroup container, Object object) {
            container.removeView((View) object);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return object instanceof View && view == object;
        }

        /**
         * Returns -2, the value of PagerAdapter.POSITION_NONE.
         */
        @Override
        public final int getItemPosition() {
            return -2;
        }
    }

    /**
     * On a result, this replaces dayEvents with the new per-day lists and pushes each list to its
     * page if that page exists. It also ends a running pull refresh on that page and renames tab i
     * after the weekday of dayEvents[i].date. A null result clears every built page with
     * setEvents(null, null). Both paths reset refreshing. The result is cast unchecked to a list
     * of OneDayEvents.
     */
    void updateEvents(Object result) {
        if (result != null) {
            new StringBuilder("onDataUpdated: ").append(result.toString());
            dayEvents.clear();
            dayEvents.addAll((List<EventList.OneDayEvents>) result);

            for (int i = 0; i < tabViews.size(); i++) {
                View pageView = pagerAdapter.getPageView(i);
                if (pageView != null) {
                    ((EPGWeekListLayout) pageView).setEvents(dayEvents.get(i), channelNumber);
                    if (refreshing) {
                        ((EPGWeekListLayout) pageView).listView.finishRefresh();
                    }
                }

                Date day = dayEvents.get(i).date;

                MyTextView tab = (MyTextView) tabViews.get(i);

                tab.setText(getWeekdayName(day));
            }
        } else {
            for (int i = 0; i < tabViews.size(); i++) {
                View pageView = pagerAdapter.getPageView(i);
                if (pageView != null) {
                    ((EPGWeekListLayout) pageView).setEvents(null, null);
                }
            }
        }
        refreshing = false;
    }

    private static String getLogTag(EPGWeekActivity activity) {
        return activity.logTag;
    }

    /**
     * The refreshing flag must be set before loading so that updateEvents knows to finish the
     * pull-down animation on each page.
     */
    void refreshEvents() {
        refreshing = true;
        loadEvents(true);
    }

    /**
     * Sets currentPage and moves the title tab and the pager together, marking only tab pos as
     * selected. Negative positions are ignored.
     */
    private void selectPage(int pos, boolean smooth) {
        if (pos >= 0 && pos <= tabViews.size() && pos <= pagerAdapter.getCount()) {
            currentPage = pos;
            titleBar.setCurrentTab(pos);
            pager.setCurrentItem(pos, smooth);
            for (int index = 0; index < tabViews.size(); index++) {
                ((MyTextView) tabViews.get(index)).setSelected(index == pos);
            }
        }
    }

    void selectPageSmooth(int pos) {
        selectPage(pos, true);
    }

    /**
     * Shared by every day page: tapping a failed load retries with the normal cache policy.
     */
    private IconTextLoadingView.ClickCallback loadingClickListener = new IconTextLoadingView.ClickCallback() {
        @Override
        public void onLoadingClick() {

        }

        @Override
        public void onLoadFailClick() {
            loadEvents(false);
        }
    };

    /**
     * The checks run in order, so with no valid current device the bind dialog appears even when
     * lineupId is also empty.
     */
    void connectStbAndOpenComment() {
        // When a dialog is shown, launchCurrentDevice and the analytics event are skipped.
        if (!DeviceModelManager.SingletonHolder.getInstance().isCurrentDeviceValid()) {
            StbBindDialogs.showBindStbSecondDialog(this);
            return;
        } else if (TextUtils.isEmpty(DeviceModelManager.SingletonHolder.getInstance().lineupId)) {
            StbBindDialogs.showEpgMalfunctionDialog(this);
            return;
        }
        DeviceModelManager.SingletonHolder.getInstance().launchCurrentDevice(null, -1, false);
        PageEvent pageEvent = new PageEvent("Comment Page goto STB");
        AnalyticsHub.dispatch(pageEvent);
    }
}
