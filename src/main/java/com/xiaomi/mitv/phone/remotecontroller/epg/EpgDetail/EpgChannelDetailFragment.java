/*
 * Shows a program's upcoming airings as a list of events grouped under day headers, loading them
 * page by page. refreshData resets to page 1 and sends a request through the activity's provider.
 * Replies reach handleProgramData through a weakly held listener. Page 1 replaces the adapter's
 * data, later pages are appended, and the next page is requested while each reply comes back full.
 * The adapter keeps every received event in sourceEvents and rebuilds the visible list from it
 * each time, dropping ended events and inserting day headers.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.epg.model.Program;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGBookEventItem;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class EpgChannelDetailFragment extends BaseEpgDetailFragment {
    /**
     * Number of events asked for per page; a reply with at least this many events is taken as a
     * sign that more may follow, so the next page is requested.
     */
    public static final int PAGE_SIZE = 20;

    private ListView listView;
    private EventListAdapter adapter;

    /**
     * 1-based page number of the latest request; it stays 0 until refreshData runs, and
     * applyProgram reads it to choose between replacing and appending.
     */
    private int pageIndex = 0;

    /**
     * Created once per fragment so every page request reports to the same listener, which holds
     * the fragment only weakly.
     */
    private EpgManager.OnDataUpdated dataListener = new WeakDataListener(this);

    @Override
    protected final int getLayoutId() {
        return R.layout.epg_detail_channel;
    }
    
    
    /**
     * 初始化列表view
     */
    @Override
    protected final void initViews() {
        listView = (ListView) rootView.findViewById(R.id.event_list);
        adapter = new EventListAdapter(activity);
        listView.setAdapter(adapter);
        listView.setDivider(null);
    }
    
    /**
     * 刷新数据
     */
    @Override
    protected final void refreshData() {
    	// 重置页面index
        pageIndex = 1;
        // Page 1 makes applyProgram replace the list rather than append, so a refresh discards
        // earlier pages.
        requestPrograms(activity.program._id, pageIndex);
    }

    private void requestPrograms(String programId, int pageIndex) {
        // A null or empty id sends no request and leaves pageIndex unchanged.
        if (programId != null && !programId.isEmpty()) {
            // Stored before the async call so the reply is handled against this request's page
            // number.
            this.pageIndex = pageIndex;
            activity.epgProvider.getProgramAsync(programId, pageIndex, PAGE_SIZE, dataListener);
        }
    }

    private static final class WeakDataListener implements EpgManager.OnDataUpdated {
        /**
         * The weak reference lets the fragment be collected while a request is outstanding; a
         * reply arriving after that is ignored in onDataUpdated.
         */
        WeakReference<EpgChannelDetailFragment> outerRef;

        public WeakDataListener(final EpgChannelDetailFragment outerRef) {
            super();
            this.outerRef = new WeakReference<EpgChannelDetailFragment>(outerRef);
        }

        @Override
        public final void onDataUpdated(Object data) {
            EpgChannelDetailFragment outer = outerRef.get();
            if (outer != null) {
                outer.handleProgramData(data);
            }
        }
    }

    private void handleProgramData(Object data) {
        if (data == null) {
            return;
        }
        Program program = (Program) data;
        // A reply arriving while the fragment is not resumed is discarded, and this also stops the
        // page chain until refreshData runs again.
        if (!isResumed()) {
            return;
        }

        applyProgram((Program) data);

        // 判断是否需要加载下一页
        if (program.events != null && program.events.length >= PAGE_SIZE) {
            pageIndex++;
            requestPrograms(program._id, pageIndex);
        }
    }

    private void applyProgram(Program program) {
        // Fills a missing id from the activity's program, so the next-page request and each
        // event's program field keep a usable id.
        if (program._id == null || program._id.isEmpty()) {
            program._id = activity.program._id;
        }
        // The title always comes from the activity's program, since bindProgram and setProgram
        // copy it into every event's name.
        program.title = activity.program.title;

        // 第一页数据，替换列表
        if (pageIndex <= 1) {
        	//更新列表
            adapter.bindProgram(program);
        }
        // 多次加载， 数据附加
        else {
            adapter.setProgram(program);
        }
    }

    // 事件列表适配器
    final class EventListAdapter extends BaseAdapter {
        private Context context;
        Program program;
        /**
         * Every kept event from all loaded pages, without headers; each display list is rebuilt
         * from this.
         */
        ArrayList<Event> sourceEvents;
        HashMap<String, ArrayList<Event>> eventsByChannel;
        /**
         * What the ListView shows: unexpired events from sourceEvents with day header entries
         * mixed in.
         */
        List<Event> displayEvents;
        /**
         * Channel names in the order they were first seen.
         */
        List<String> channels;

        /**
         * One callback shared by all rows; a finished booking action on any row redraws the whole
         * list.
         */
        private EPGBookEventItem.BookActionListener itemCallback = new AdapterNotifier(this);

        public EventListAdapter(Context context) {
            this.context = context;
            sourceEvents = new ArrayList<Event>();
            eventsByChannel = new HashMap<String, ArrayList<Event>>();
            displayEvents = new ArrayList<Event>();
            channels = new ArrayList<String>();
        }

        private static void removeExpiredEvents(List<Event> events) {
            // Event end is compared in seconds, so it must be seconds since the epoch.
            long now = System.currentTimeMillis() / 1000;
            Iterator<Event> iterator = events.iterator();
            while (iterator.hasNext()) {
                Event e = iterator.next();
                // An event ending exactly now counts as expired and is removed.
                boolean expired = e.end <= now;
                
                //只保留结束时间晚于当前时间的事件
                if (!expired) {
                    continue;
                }
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the list.
                iterator.remove();
            }
        }

        private void addDateHeaders(List<Event> events) {
        	//得到周几
            int[] days = DateUtils.getWeekDays();
            long endOfDayMillis = DateUtils.getEndOfDayMillis(0);
            // Boundary of the current day in seconds, to match event start; each later day moves
            // it by 86400 seconds.
            long nextFirstDayMillis = endOfDayMillis / 1000;
            int dayIndex = 0;
            int i = 0;
            boolean headerAdded = false;
            // Set once a Sunday header is placed or Sunday is passed, so every later header gets
            // the next-week prefix.
            boolean addNext = false;
            String weekStr = "";
            
            // Indexed by day-of-week value minus one, so entry 0 belongs to Calendar.SUNDAY (value
            // 1).
            CharSequence[] weeks = 
            		activity.getResources().getTextArray(R.array.epg_week_tab);
            
            while (i < events.size()) {
                Event e = events.get(i);

                //开始进行显示天标题
                if (e.start <= nextFirstDayMillis && !headerAdded) {
                    weekStr = weeks[days[dayIndex] - 1].toString();
                    if (dayIndex == 0) {
                        // The first day is always labelled as today, whatever its weekday.
                        weekStr = activity.getResources().getString(R.string.today);
                    }
                    if (addNext) {
                    	//下周
                        weekStr = activity.getResources().getString(R.string.program_booking_date_filter_next) + weekStr;
                    }
                    // 如果显示到周日了，那么剩下的就是下周了
                    if (days[dayIndex] == Calendar.SUNDAY) {
                        // Set after weekStr is built, so the Sunday header itself has no prefix
                        // and only the days after it do.
                        addNext = true;
                    }

                    // 将天标题插入
                    Event dateHeader = new Event();
                    // An id of -2 marks this entry as a header rather than a real event.
                    dateHeader._id = -2;
                    dateHeader.name = weekStr;
                    // Inserting at i shifts the current event to i+1; the ++i below lands back on
                    // it, and with headerAdded now true it is simply passed on the next pass.
                    events.add(i, dateHeader);

                    //天标题已添加
                    headerAdded = true;

                    // 跳过日期标题
                    ++i;
                    continue;
                }

                //如果晚于当天的结束时间
                if (e.start > nextFirstDayMillis) {
                	//获得下一天
                    // 离开周日后，剩下的就是下周了
                    if (days[dayIndex] == Calendar.SUNDAY) {
                        addNext = true;
                    }
                    // Example: with today's boundary B, an event starting at B+50 moves to day 1
                    // with boundary B+86400; --i and ++i recheck it, and it now gets a header for
                    // day 1. A day without events still advances dayIndex but gets no header.
                    ++dayIndex;

                    //移到下一天的结束时间
                    nextFirstDayMillis += 86400L;

                    //添加日期标题
                    headerAdded = false;

                    // 重新检查当前事件
                    --i;
                }
                ++i;
            }
        }

        /**
         * 创建可显示的事件列表。基于source事件，此列表：1-按结束时间过滤事件2-为每天的事件加入一个时间标题
         * 
         * @return 完成的事件列表
         */
        final List<Event> buildDisplayList() {
            // A fresh list keeps sourceEvents free of headers and removals, so each rebuild
            // regroups all loaded pages from scratch.
            List<Event> displays = new ArrayList<Event>();

            // 复制源事件
            displays.addAll(sourceEvents);

            //按结束时间过滤事件
            removeExpiredEvents(displays);

            //为事件加入日期标题
            addDateHeaders(displays);

            return displays;
        }

        private void bindProgram(Program program) {
            // A null or empty page leaves the previous list and program in place.
            if (program == null || program.events == null || program.events.length <= 0) {
                return;
            }

            this.program = program;
            sourceEvents.clear();
            eventsByChannel.clear();
            channels.clear();

            // create events
            for (Event e : program.events) {
                if (e.channel != null) {
                    // Each event is stamped with the program's title, id and poster; events
                    // without a channel are skipped.
                    e.name = this.program.title;
                    e.number = ChannelManager.numberForName(e.channel);
                    e.program = this.program._id;
                    e.poster = this.program.poster;

                    sourceEvents.add(e);

                    // index
                    ArrayList<Event> channelEvents = eventsByChannel.get(e.channel);
                    if (channelEvents == null) {
                        channels.add(e.channel);
                        channelEvents = new ArrayList<Event>();
                        eventsByChannel.put(e.channel, channelEvents);
                    }
                    channelEvents.add(e);
                }
            }

            // Built after the loop so the headers cover the whole new page at once.
            displayEvents = buildDisplayList();
            //刷新列表
            notifyDataSetChanged();            
        }

        /**
         * Works like bindProgram but clears nothing, so new events are appended to earlier pages;
         * an empty page changes nothing.
         */
        public final void setProgram(final Program program) {
            if (program == null || program.events == null || program.events.length <= 0) {
                return;
            }

            this.program = program;
            for (Event e : this.program.events) {
                if (e.channel != null) {
                    e.name = this.program.title;
                    e.number = ChannelManager.numberForName(e.channel);
                    e.program = this.program._id;
                    e.poster = this.program.poster;

                    sourceEvents.add(e);

                    // 索引
                    ArrayList<Event> channelEvents = eventsByChannel.get(e.channel);
                    if (channelEvents == null) {
                        channels.add(e.channel);
                        channelEvents = new ArrayList<Event>();
                        eventsByChannel.put(e.channel, channelEvents);
                    }
                    channelEvents.add(e);
                }
            }

            // Headers are recomputed over all loaded pages, so a day that spans two pages still
            // gets a single header while events stay in start order.
            displayEvents = buildDisplayList();
            //更新数据
            notifyDataSetChanged();
        }

        private void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            if (displayEvents == null) {
                return 0;
            }
            return displayEvents.size();
        }

        @Override
        public final Object getItem(int position) {
            // An empty list yields null instead of an index error.
            if (displayEvents == null || displayEvents.size() <= 0) {
                return null;
            }
            return displayEvents.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever the list is rebuilt.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            Event itemEvent = displayEvents.get(position);
            if (itemEvent == null) {
                return view;
            }

            // Recycled rows are reused; the cast below needs the root of the inflated layout to be
            // an EPGBookEventItem.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.epg_book_event_item_view, null);
            } else {
                view = convertView;
            }
            EPGBookEventItem item = (EPGBookEventItem) view;
            item.setData(context, itemEvent);
            // Set on every bind so a recycled row always reports to this adapter.
            item.setBookBtnClickCallback(itemCallback);
            return view;
        }

    }

}
