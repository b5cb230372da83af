package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.app.Activity;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.BaseTabView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.adapter.EPGEventAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One tab of the channel screen: what each channel shows now, as EPGEventItem rows (a tap on a row
 * switches the set-top box to it). Tab 0 lists every channel, tab 1 the CCTV channels, tab 2 the
 * others, tab 3 the favourite channels and tab 4 the search results; a filter (the search text)
 * narrows the rows until it is cleared.
 */
public class ChannelListView extends BaseTabView {
    private static final int TAB_ALL = 0;
    private static final int TAB_CCTV = 1;
    private static final int TAB_LOCAL = 2;
    private static final int TAB_FAVORITE = 3;

    private final EPGEventAdapter adapter;
    private final List<Event> tabEvents = new ArrayList<>();
    private List<Event> events = new ArrayList<>();
    private List<Channel> channels = new ArrayList<>();

    public ChannelListView(Activity activity, IconTextLoadingView.ClickCallback listener, int tabIndex) {
        super(activity, listener, tabIndex);
        adapter = new EPGEventAdapter(getContext(), tabEvents, R.layout.epg_list_item_view_v51);
        adapter.itemClickCallback = () -> ChannelListView.this.activity.loadData(false);
        listView.setCanLoadMore(false);
        listView.setAdapter(adapter);
    }

    public void setData(List<Event> events, List<Channel> channels) {
        this.events = events == null ? new ArrayList<>() : events;
        this.channels = channels == null ? new ArrayList<>() : channels;
        refreshData();
    }

    private boolean inTab(Event event, Set<String> cctv, Set<String> favorites) {
        switch (tabIndex) {
            case TAB_CCTV:
                return cctv.contains(event.channel);
            case TAB_LOCAL:
                return !cctv.contains(event.channel);
            case TAB_FAVORITE:
                return favorites.contains(event.channel);
            default:
                return true;
        }
    }

    @Override
    public void refreshData() {
        Set<String> cctv = new HashSet<>();
        for (Channel channel : channels) {
            if (channel.category != null && Arrays.asList(channel.category).contains("cctv")) {
                cctv.add(channel.name);
            }
        }
        Set<String> favorites = new HashSet<>();
        ChannelManager manager = (ChannelManager) AppConfig.getEpgManager();
        if (manager.favChannels != null) {
            for (Channel channel : manager.favChannels) {
                favorites.add(channel.name);
            }
        }
        tabEvents.clear();
        for (Event event : events) {
            if (inTab(event, cctv, favorites)) {
                tabEvents.add(event);
            }
        }
        clearFilter();
        showContentView();
    }

    /** Shows only these rows (the search's matches). */
    public void setFilteredList(List<Event> filtered) {
        adapter.events = filtered;
        adapter.notifyDataSetChanged();
        onDataLoaded();
    }

    public void clearFilter() {
        adapter.events = tabEvents;
        adapter.notifyDataSetChanged();
        onDataLoaded();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataLoaded() {
        if (adapter.getCount() == 0) {
            listView.showEmptyView();
        } else {
            listView.hideEmptyView();
        }
    }

    @Override
    public void onSelectionChanged() {
        refresh();
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public void getData() {
        activity.loadData(false);
    }
}
