/*
 * Shows one day of a channel's programme events as a list inside a loading frame. The constructor
 * builds the list and a loading view and starts in the loading state. setEvents hides the loading
 * view, turns each Event into an EPGEvent that carries the channel number and a booking key, and
 * hands the list to the adapter. The adapter's getView marks the item that is airing now as
 * playing and asks EPGBookManager whether the other items are booked. Tapping a row opens the
 * detail activity, and the row's button group forwards to the item's book action. setFilter only
 * affects setEvents calls made after it.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.epg.model.EventList;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.BaseListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.epg.EPGBookManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 *节目周列表视图
 */
public class EPGWeekListLayout extends LoadingFrameLayout {
        public FlexibleListView listView;  //listView的wrapper类，listView显示元素存在adapter里
        private WeekListAdapter adapter;
        /**
         * One listener instance is shared by every row; it works out which event to open from the
         * clicked row itself.
         */
        private OnClickListener itemClickListener;

        private final String tag = EPGWeekListLayout.class.getCanonicalName();
        /**
         * Fixed pixel height applied to every row in getView.
         */
        private int itemHeight;

        /**
         * Set by each non-null setEvents call and read when binding rows and when opening details,
         * so rows always show the number from the latest call.
         */
        private String channelNumber; //频道号，跳转详情页的相关信息
        /**
         * Starts false, so finished programmes are kept unless setFilter(true) is called.
         */
        private boolean filterFinished;//是否过滤掉已经播完的节目

        /**
         * The retry callback is handed to the loading view so its retry action reaches the caller.
         */
        public EPGWeekListLayout(Context context, IconTextLoadingView.ClickCallback retry) {
                super(context);

            filterFinished= false;
                itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen
                        .week_list_item_height);

                setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.margin_68), 0,getContext().getResources().getDimensionPixelSize(R.dimen.margin_68), 0);

                listView = new FlexibleListView(getContext());
                listView.setCanLoadMore(false);   //不使用下拉更多
                adapter = new WeekListAdapter(getContext());

                int top = getContext().getResources().getDimensionPixelSize(R.dimen.week_list_view_margin_top);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,top);
                View headerView = new View(context);
                headerView.setLayoutParams(layoutParams);

                AbsListView.LayoutParams layoutParams2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,top);
                View footerView = new View(context);
                footerView.setLayoutParams(layoutParams2);

            // A colour resource is loaded as the divider drawable.
            listView.setDivider(getResources().getDrawable(R.color.black_10_percent));
                listView.setAdapter(adapter);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                        .MATCH_PARENT);
                addView(listView, params);
                itemClickListener = new OnClickListener() {
                        public void onClick(View view) {
                                // The cast holds because getView only sets this listener on
                                // EPGWeekListItemView rows.
                                EPGWeekListItemView itemView = ((EPGWeekListItemView) view);
                                openDetail(itemView.getData());
                        }
                };
            loadingView = new IconTextLoadingView(getContext());
            loadingView.setLoadingResources(R.drawable.loading_inner, R.drawable.loading_outer);
            loadingView.setCallBack(retry);
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams
                    .WRAP_CONTENT, Gravity.CENTER);
            loadingView.setLayoutParams(params2);
            addView(loadingView);
            // The layout stays in the loading state until setEvents calls hideLoading.
            showLoading();
        }

    private void refreshList() {
        listView.refresh();
    }

    /**
     * A null event is ignored. NEW_TASK lets the activity start from a context that need not be an
     * Activity.
     */
    private void openDetail(EPGEvent event) {
        if (event != null) {
            Intent detailActivity = new Intent(getContext(), EPGDetailActivityV53.class);
            detailActivity.putExtra("PROGRAM_ID", event.program);
            detailActivity.putExtra("PROGRAM_NAME", event.name);
            detailActivity.putExtra("PROGRAM_POSTER", event.poster);
            detailActivity.putExtra("EVENT_ID", event.id);

            detailActivity.putExtra("CHANNEL_NAME", event.channel);
            // The channel number comes from this layout's field, not from the event.
            detailActivity.putExtra("CHANNEL_NUMBER", channelNumber);
            detailActivity.putExtra("PARENT_ACTIVITY", EPGWeekListLayout.class
                    .getCanonicalName());
            detailActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(detailActivity);
        }
    }

    /**
     * A null day hides loading and shows the empty view but keeps the previous channelNumber and
     * adapter items.
     */
    public final void setEvents(EventList.OneDayEvents events, String channelNumber) {
        hideLoading();
        if (events == null) {
            listView.showEmptyView();
        } else {
            this.channelNumber = channelNumber;
            ArrayList<EPGEvent> eventList = new ArrayList<EPGEvent>();

            long currentTime = System.currentTimeMillis();
            //处理event列表,组合成可以用来处理显示view的数据
            Event[] eventArray =  events.data.toArray(new Event[0]);
            int count = eventArray.length;
            for (int index = 0; index < count; index++) {
                    Event origin = eventArray[index];
                // The filter compares now in ms with the end in seconds times 1000, so an event
                // ending exactly now is dropped.
                if (filterFinished) {
                    if (currentTime >= origin.end * 1000L) {
                        continue;
                    }
                }

                EPGEvent epgEvent = new EPGEvent();
                epgEvent.id = origin._id;
                epgEvent.program = origin.program;
                epgEvent.startTime = origin.start;
                epgEvent.endTime = origin.end;
                epgEvent.poster = origin.poster;
                epgEvent.name = origin.name;
                epgEvent.channel = origin.channel;
                epgEvent.number = channelNumber;
                try {
                        // The booking key is the start in ms plus the numeric channel number, e.g.
                        // start 100 s on channel "5" gives 100,005. A null or non-numeric number
                        // makes parseInt throw, and the default key is used instead.
                        epgEvent.bookKey = origin.start * 1000L + Integer.parseInt(channelNumber);
                } catch (Exception e) {
                        epgEvent.setDefaultBookKey();
                }
                eventList.add(epgEvent);
            }
                adapter.setItems(eventList);
            // Checked after filtering, so a day whose events have all finished shows the empty
            // view.
            if (adapter.getCount() == 0) {
                listView.showEmptyView();
            } else {
                listView.hideEmptyView();
            }
        }
    }

    //是否过滤掉已经播放完毕的节目
    public void setFilter(boolean filter) {
        filterFinished = filter;
    }

    public void setRefreshListener(PullDownRefreshListView.RefreshListener listener) {
        listView.setRefreshListener(listener);
    }


    //周列表的adapter
    private final class WeekListAdapter extends BaseListAdapter<EPGEvent> {
                public WeekListAdapter(Context context) {
                        super(context);
                }

                @Override
                public final View getView(int position, View convertView, ViewGroup parent) {
                        EPGWeekListItemView itemView;
                        if (convertView == null) {
                                itemView = (EPGWeekListItemView) View.inflate(getContext2(), R.layout
                                        .epg_week_list_item_view, null);
                        } else {
                                itemView = (EPGWeekListItemView) convertView;
                        }

                        EPGEvent localItem = getItem(position);
                        if (localItem != null) {
                                // Read from the outer layout on every bind, so recycled rows pick
                                // up the current channel.
                                String channelNumber = EPGWeekListLayout.this.channelNumber;
                                if (localItem != null) {
                                        itemView.channelId = channelNumber;
                                        itemView.event = localItem;
                                        TextView localTextView = itemView.timeView;
                                        // startTime is in seconds; it is converted to ms and shown
                                        // as HH:mm.
                                        long startSeconds = itemView.event.startTime;
                                        Date localDate = new Date();
                                        localDate.setTime(startSeconds * 1000L);
                                        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
                                        String str1 = localSimpleDateFormat.format(localDate);
                                        localTextView.setText(str1);
                                        if (localItem.poster != null) {
                                                TextUtils.isEmpty(localItem.poster);
                                        }
                                        itemView.titleView.setText(localItem.name);
                                        // Now is taken in seconds to match the event times; both
                                        // ends are inclusive, so with start 100 and end 200 an
                                        // item is playing at now = 200.
                                        long now = System.currentTimeMillis() / 1000L;
                                        if (now >= localItem.startTime && now <= localItem.endTime) {
                                                itemView.state = EPGWeekListItemView.ItemState.Playing;
                                                itemView.buttonView.setText(R.string.epg_change_channel);
                                                itemView.buttonView.setTextColor(0xFF0062CC);
                                                itemView.buttonView.setBackgroundResource(0);
                                                itemView.playNowView.setVisibility(View.VISIBLE);
                                        } else {
                                                // For items not airing, the booked state is
                                                // refreshed from EPGBookManager on every bind; a
                                                // negative intent id means not booked.
                                                EPGEvent pgEvent = itemView.event;
                                                Context context = itemView.getContext();
                                                pgEvent.bookedIntentId = EPGBookManager.getInstance().getBookedIntentId(localItem);
                                                if (itemView.event.bookedIntentId < 0) {
                                                        itemView.setBooked(false);
                                                } else {
                                                        itemView.setBooked(true);
                                                }
                                        }
                                        // The button group is hidden only for a playing item when
                                        // the IR function is off; the else branch restores
                                        // visibility on recycled rows.
                                        if (itemView.state == EPGWeekListItemView.ItemState.Playing && !AppConfig.isShowIrFunction()) {
                                                itemView.buttonGroup.setVisibility(View.GONE);
                                        } else {
                                                itemView.buttonGroup.setVisibility(View.VISIBLE);
                                        }

                                        // A fresh listener bound to this row's view is attached on
                                        // each bind, so the book action acts on the event bound
                                        // now.
                                        itemView.buttonGroup.setOnClickListener(WeekItemClickListener.create(itemView));
                                }

                                // Rows with an item get the shared open-detail listener; rows
                                // without one are made non-clickable.
                                itemView.setClickable(true);
                                itemView.setOnClickListener(EPGWeekListLayout.this.itemClickListener);
            } else {
                    itemView.setClickable(false);
            }
            // Layout params are reset on every bind so recycled and new rows share the same
            // height.
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            return itemView;
        }
    }

}
