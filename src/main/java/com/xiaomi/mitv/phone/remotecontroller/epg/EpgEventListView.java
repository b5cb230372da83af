/*
 * A tab page listing EPG events. getData asks the channel manager for either the top events (tab
 * 0) or one genre's events, and both callbacks end the pull-to-refresh and pass non-null results
 * to setData. setData keeps the latest non-empty list in allEvents, copies it into filteredEvents,
 * points the adapter at that copy and toggles the empty view. filterEvents and showAllEvents
 * narrow or restore the copy, and pendingEvents holds the last list given to setData so
 * refreshData can replay it.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.app.Activity;
import android.text.TextUtils;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Config;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.epg.model.EventList;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.BaseTabView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.epg.adapter.EPGEventAdapter;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGEventItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EpgEventListView extends BaseTabView {
    private final String logTag = EpgEventListView.class.getCanonicalName();

    public static final int TAB_HOT = 0;

    public static final int TAB_MOVIE = 1;

    public static final int TAB_TV_SERIES = 2;

    public static final int TAB_VARIETY = 3;

    public static final int TAB_SPORTS = 4;

    public static final int TAB_NEWS = 5;

    public static final int TAB_KIDS = 6;

    public static final int TAB_DOCUMENTARY = 7;

    /**
     * Maps each title in R.array.epg_program_tab to its position. It is built once when the class
     * loads, so the application instance must already exist; a repeated title keeps its last
     * index.
     */
    public static final HashMap<String, Integer> TAB_INDEX_MAP = new HashMap<String, Integer>() {{
        String[] tabs = XMRCApplication.getInstance().getResources().getStringArray(R.array.epg_program_tab);
        for (int i = 0; i < tabs.length; i++) {
            put(tabs[i], i);
        }
    }};


    public EPGEventAdapter adapter;
    /**
     * The full list from the last non-empty setData; filters start from it.
     */
    public List<Event> allEvents = new ArrayList<>();
    /**
     * The list the adapter is pointed at; setData, filterEvents and showAllEvents rebuild it in
     * place.
     */
    public List<Event> filteredEvents = new ArrayList<>();
    /**
     * The list object last passed to setData, kept by reference for refreshData.
     */
    private List<Event> pendingEvents = new ArrayList<>();

    private List<Channel> channels = new ArrayList<>();

    private boolean autoLoad = true;

    private int pageIndex = 1;

    boolean loadingMore;

    private EpgManager.OnDataUpdated categoryCallback = this::onCategoryEventsLoaded;

    private EpgManager.OnDataUpdated topEventsCallback = new EpgManager.OnDataUpdated() {

        @Override
        public void onDataUpdated(Object data) {
            // The pull-to-refresh ends either way; a null result leaves the events already shown
            // untouched.
            listView.onRefreshComplete();
            if (data == null) {
                if (isLoadingShown()) {
                    hideLoadingView();
                }
            } else {
                showContentView();
                List list = (List) data;
                setData(list);
            }
        }
    };


    private void onCategoryEventsLoaded(Object data) {
        listView.onRefreshComplete();
        if (data == null) {
            if (isLoadingShown()) {
                hideLoadingView();
            }
        } else {
            showContentView();
            // Category results arrive wrapped in EventList.CategoryEvents, and only its data list
            // is shown.
            List<Event> list = ((EventList.CategoryEvents) data).data;
            setData(list);
        }
    }

    private ChannelManager epgManager;

    public EpgEventListView(Activity activity, ArrayList<Event> data,
                            IconTextLoadingView.ClickCallback clickCallback, int tabIndex) {
        super(activity, clickCallback, tabIndex);
        epgManager = (ChannelManager) AppConfig.getEpgManager();
        listView.setCanLoadMore(false);
        adapter = new EPGEventAdapter(getContext(), data,
                R.layout.epg_list_item_view_v51
        );
        adapter.itemClickCallback = new EPGEventItem.OnItemClickCallback() {
            @Override
            public void onItemClick() {
                // Tapping an item makes the hosting activity reload its data, passing false.
                EpgEventListView.this.activity.loadData(false);
            }
        };
        listView.setAdapter(adapter);
    }

    private void filterEvents(String text) {
        filteredEvents.clear();
        filteredEvents.addAll(allEvents);
        // Keeps events whose non-empty name contains text, case-sensitively. Example: with text
        // "", every named event stays, since any string contains the empty string, while events
        // with no name are dropped.
        for (Iterator<Event> iterator = filteredEvents.iterator(); iterator.hasNext(); ) {
            Event event = iterator.next();
            boolean contained = !TextUtils.isEmpty(event.name) && event.name.contains(text);
            if (!contained) {
                iterator.remove();
            }
        }
        adapter.events = filteredEvents;
        adapter.notifyDataSetChanged();
    }

    public final void showAllEvents() {
        filteredEvents.clear();
        filteredEvents.addAll(allEvents);
        adapter.events = filteredEvents;
        adapter.notifyDataSetChanged();
    }

    private boolean isEmpty() {
        return filteredEvents.size() <= 0;
    }

    @Override
    public final void refreshData() {
        setData(pendingEvents);
    }

    @Override
    public void getData() {
        final List<Config.Category> categories = ChannelManager.getProgramGenres();

        // A tab index past the configured genres makes no request. Tab 0 uses the top events, and
        // tab n uses genre n with 0 and 50 passed as the range.
        if (tabIndex < categories.size()) {
            if (tabIndex == TAB_HOT) {
                epgManager.getTopEvents(topEventsCallback);
            } else {
                epgManager.getEventsByCategoryAsync(categories.get(tabIndex), 0, 50, categoryCallback);
            }
        }
    }

    public void setData(List<Event> events) {

        // Null or empty results are ignored, so the previous list stays on screen.
        if (events == null || events.size() == 0) {
            return;
        }
        showContentView();

        pendingEvents = events;

        filteredEvents.clear();
        allEvents.clear();
        allEvents.addAll(events);

        filteredEvents.addAll(allEvents);

        EPGEventAdapter adapterCopy = adapter;
        // Compares adapter.events with the rebuilt list element by element. Once adapter.events is
        // filteredEvents itself, as this method, filterEvents and showAllEvents set it, both sides
        // are the same list and count as unchanged.
        List<Event> preEvents = filteredEvents;
        boolean same = true;
        if (preEvents != null && preEvents.size() != 0) {
            if (adapterCopy.events != null && adapterCopy.events.size() != 0
                    && adapterCopy.events.size() == preEvents.size()) {
                for (int i = 0; i < adapterCopy.events.size(); i++) {
                    if (!adapterCopy.events.get(i).equals(preEvents.get(i))) {
                        same = false;
                        break;
                    }
                }
            } else {
                same = false;
            }
        }


        if (!same) {

            adapter.events = filteredEvents;
            adapter.notifyDataSetChanged();
        }

        if (adapter.getCount() == 0) {
            listView.showEmptyView();
        }else{

            listView.hideEmptyView();
        }

        // Notifies again in every case, which is what refreshes the view when the comparison above
        // found the lists the same.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onSelectionChanged() {

    }

    @Override
    public final void enterEditMode() {
        super.enterEditMode();
    }

    @Override
    public final void onDataLoaded() {

    }

    @Override
    public final void clearSelection() {

    }
}
