/*
 * Booking-screen list adapter that holds every event of one or more programs and shows a filtered
 * subset with day headers. addProgram or replaceProgram stamp each event with program details and
 * index it both in allEvents and per channel. Any filter change then rebuilds displayedEvents
 * through computeFilteredEvents, which narrows by channel, day, time slot and booked state and
 * finally inserts day-header pseudo-events. Booking state is read from and written to
 * EPGBookManager, and each rebuild replaces displayedEvents before notifyDataSetChanged, so
 * getCount and getView read the new list.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.epg.model.Program;
import com.xiaomi.mitv.phone.remotecontroller.epg.EPGBookManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGProgramBookActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGEvent;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGBookEventItem;
import com.xiaomi.mitv.phone.remotecontroller.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class EPGEventListAdapter extends BaseAdapter {
    /**
     * Marks header pseudo-events in displayedEvents; the booking loops and the row click setup
     * skip items with this id.
     */
    public static final int HEADER_ID = -2;
    public static final int DAY_FILTER_ALL = 0;
    public static final int TIME_FILTER_ALL = 0;
    /**
     * Time-slot filter values: 1 is 00:00-06:00, 2 is 06:00-18:00 and 3 is 18:00-24:00, each
     * ending one second before the next slot starts.
     */
    public static final int TIME_SLOT_0_TO_6 = 1;
    public static final int TIME_SLOT_6_TO_18 = 2;
    public static final int TIME_SLOT_18_TO_24 = 3;
    public static final int FILTER_VALUE_4 = 4;
    public static final int FILTER_VALUE_5 = 5;
    public static final int FILTER_VALUE_6 = 6;
    public static final int FILTER_VALUE_7 = 7;
    /**
     * Filter kinds accepted by dispatchFilter, which routes each one to its setter.
     */
    public static final int FILTER_KIND_CHANNEL = 0;
    public static final int FILTER_KIND_DAY = 1;
    public static final int FILTER_KIND_TIME = 2;
    public static final int FILTER_KIND_TYPE = 3;
    public static final int TYPE_FILTER_ALL = 0;
    /**
     * Booked means EPGBookManager reports an intent id of 0 or more for the event; unbooked means
     * a negative id.
     */
    public static final int TYPE_FILTER_BOOKED = 1;
    public static final int TYPE_FILTER_UNBOOKED = 2;
    public ArrayList<Event> allEvents;
    /**
     * Keyed by the exact, case-sensitive channel string. The channels list holds the same keys in
     * first-seen order, and that order gives channel filter values their meaning.
     */
    public HashMap<String, ArrayList<Event>> eventsByChannel;
    public String channelId;
    public EPGBookEventItem.BookActionListener callback;
    public List<Event> displayedEvents;

    public List<String> channels;

    private Context context;
    /**
     * 1-based index into channels; 0 or any value outside 1..channels.size() shows all channels.
     */
    private int channelFilter = 0;
    /**
     * 0 shows all days. A value n passes n-1 to DateUtils, so value 1 uses offset 0, the same
     * offset used for today's header.
     */
    private int dayFilter = 0;
    private int timeFilter = 0;
    private int typeFilter = 0;
    public Program program;
    private boolean flag = false;

    public EPGEventListAdapter(Context context) {
        this.context = context;
        this.allEvents = new ArrayList<Event>();
        this.eventsByChannel = new HashMap<String, ArrayList<Event>>();
        this.displayedEvents = new ArrayList<Event>();
        this.channels = new ArrayList<String>();
    }

    private void dispatchFilter(int filterKind, int filterValue) {
        if (filterKind == FILTER_KIND_CHANNEL) {
            setChannelFilter(filterValue);
        } else if (filterKind == FILTER_KIND_DAY) {
            setDayFilter(filterValue);
        } else if (filterKind == FILTER_KIND_TIME) {
            setTimeFilter(filterValue);
        } else if (filterKind == FILTER_KIND_TYPE) {
            setTypeFilter(filterValue);
        }
    }

    private void setCallback(EPGBookEventItem.BookActionListener l) {
        callback = l;
    }

    /**
     * An empty or null id is stored as "0".
     */
    private void setChannelId(String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            this.channelId = channelId;
        } else {
            this.channelId = "0";
        }
    }

    /**
     * Adds to the existing indexes rather than replacing them, and ignores null or empty programs.
     * Each event with a channel gets the program's title, id and poster plus a channel number from
     * ChannelManager, then goes into allEvents and its channel bucket. A channel seen for the
     * first time is appended to channels, so existing channel filter indexes keep pointing at the
     * same channels.
     */
    public final void addProgram(Program program) {
        if (program != null && program.events != null && program.events.length > 0) {
            this.program = program;
            for (Event event : program.events) {
                if (event.channel != null) {
                    event.name = this.program.title;
                    event.number = ChannelManager.numberForName(event.channel);
                    event.program = this.program._id;
                    event.poster = this.program.poster;

                    allEvents.add(event);
                    ArrayList<Event> eventsList = eventsByChannel.get(event.channel);
                    if (eventsList == null) {
                        channels.add(event.channel);
                        eventsList = new ArrayList<Event>();
                        eventsByChannel.put(event.channel, eventsList);
                    }
                    eventsList.add(event);
                }
            }

            displayedEvents = computeFilteredEvents();
            notifyDataSetChanged();
        }
    }

    /**
     * Works on a fresh copy, so the filters can remove items without touching allEvents or the
     * per-channel lists. Headers are inserted last, so no filter sees or drops them. Example: with
     * channels [A, B] and channelFilter 2, the list starts from B's events only.
     */
    public final List<Event> computeFilteredEvents() {
        List<Event> filteredEvents = new ArrayList<Event>();

        if (channelFilter > 0 && channelFilter <= channels.size()) {
            String channel = channels.get(channelFilter - 1);
            ArrayList<Event> channelEvents = eventsByChannel.get(channel);
            filteredEvents.addAll(channelEvents);
        } else {
            filteredEvents.addAll(allEvents);
        }
        applyDayFilter(filteredEvents);
        applyTimeFilter(filteredEvents);
        applyTypeFilter(filteredEvents);
        insertDateHeaders(filteredEvents);

        return filteredEvents;
    }

    /**
     * Same stamping and indexing as addProgram, but clears all three indexes first. Filter values
     * are kept, so a channel filter index may now refer to a different channel or fall outside the
     * list and show all.
     */
    private void replaceProgram(Program program) {
        if (program != null && program.events != null && program.events.length > 0) {
            this.program = program;
            allEvents.clear();
            eventsByChannel.clear();
            channels.clear();

            for (Event event : program.events) {
                if (event.channel != null) {
                    event.name = this.program.title;
                    event.number = ChannelManager.numberForName(event.channel);
                    event.program = this.program._id;
                    event.poster = this.program.poster;

                    allEvents.add(event);
                    ArrayList<Event> eventsList = eventsByChannel.get(event.channel);
                    if (eventsList == null) {
                        channels.add(event.channel);
                        eventsList = new ArrayList<Event>();
                        eventsByChannel.put(event.channel, eventsList);
                    }
                    eventsList.add(event);
                }
            }

            displayedEvents = computeFilteredEvents();
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return displayedEvents == null ? 0 : displayedEvents.size();
    }

    @Override
    public final Object getItem(int pos) {
        if (displayedEvents == null || displayedEvents.size() <= 0) {
            return null;
        } else {
            return displayedEvents.get(pos);
        }
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Header pseudo-events are rendered by the same EPGBookEventItem row; a null entry yields
        // a null row.
        Event event = displayedEvents.get(position);
        if (event == null) {
            return null;
        }

        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.epg_book_event_item_view, null);

        EPGBookEventItem t = (EPGBookEventItem) convertView;
        t.setData(context, event);
        // The book button reports to bookBtnCallback, which rebuilds the list before telling the
        // external callback.
        t.setBookBtnClickCallback(bookBtnCallback);
        // Only real events get a click listener, and its body does nothing.
        if (event._id != HEADER_ID) {
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        return t;
    }

    /**
     * Keeps events whose start lies within the chosen day, both ends inclusive. Event starts are
     * compared in seconds, so the DateUtils milliseconds are divided by 1000.
     */
    private void applyDayFilter(List<Event> events) {
        if (dayFilter != DAY_FILTER_ALL) {
            long dayStart = DateUtils.getStartOfDayMillis(dayFilter - 1) / 1000;
            long dayEnd = DateUtils.getEndOfDayMillis(dayFilter - 1) / 1000;
            for (Iterator<Event> iterator = events.iterator(); iterator.hasNext(); ) {
                Event event = iterator.next();
                if (event.start > dayEnd || event.start < dayStart) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Builds the allowed windows in seconds and keeps events that start inside any of them, bounds
     * inclusive. With no day chosen there are seven windows: today's slot and the same slot on
     * each of the next six days. With a day chosen there is one window on that day. Example: slot
     * 3, with today starting at T, gives [T+64800, T+86399].
     */
    private void applyTimeFilter(List<Event> events) {
        if (timeFilter != TIME_FILTER_ALL) {
            long[] starts;
            long[] ends;
            if (dayFilter == DAY_FILTER_ALL) {
                starts = new long[7];
                ends = new long[7];
                long todayStart = DateUtils.getStartOfDayMillis(0) / 1000;
                if (timeFilter == TIME_SLOT_0_TO_6) {
                    starts[0] = todayStart;
                    ends[0] = starts[0] + 6 * 3600 - 1;
                } else if (timeFilter == TIME_SLOT_6_TO_18) {
                    starts[0] = todayStart + 6 * 3600;
                    ends[0] = starts[0] + 12 * 3600 - 1;
                } else if (timeFilter == TIME_SLOT_18_TO_24) {
                    starts[0] = todayStart + 18 * 3600;
                    ends[0] = starts[0] + 6 * 3600 - 1;
                }

                // Each later window shifts both ends by 86400 seconds, so events starting outside
                // these seven days are dropped.
                for (int i = 1; i < 7; i++) {
                    starts[i] = starts[i - 1] + 24 * 3600;
                    ends[i] = ends[i - 1] + 24 * 3600;
                }
            } else {
                starts = new long[1];
                ends = new long[1];
                long dateStart = DateUtils.getStartOfDayMillis(dayFilter - 1) / 1000;
                if (timeFilter == TIME_SLOT_0_TO_6) {
                    starts[0] = dateStart;
                    ends[0] = starts[0] + 6 * 3600 - 1;
                } else if (timeFilter == TIME_SLOT_6_TO_18) {
                    starts[0] = dateStart + 6 * 3600;
                    ends[0] = starts[0] + 12 * 3600 - 1;
                } else if (timeFilter == TIME_SLOT_18_TO_24) {
                    starts[0] = dateStart + 18 * 3600;
                    ends[0] = starts[0] + 6 * 3600 - 1;
                }
            }

            for (Iterator<Event> iterator = events.iterator(); iterator.hasNext(); ) {
                Event event = iterator.next();
                boolean present = false;
                for (int k = 0; k < starts.length; k++) {
                    if (event.start <= ends[k] && event.start >= starts[k]) {
                        present = true;
                    }
                }
                if (!present)
                    iterator.remove();
            }
        }
    }

    /**
     * Setting the current value again does nothing. Negative values are not rejected here and show
     * all channels.
     */
    public final void setChannelFilter(int filterValue) {
        if (channelFilter != filterValue) {
            channelFilter = filterValue;
            displayedEvents = computeFilteredEvents();
            notifyDataSetChanged();
        }
    }

    /**
     * Negative or unchanged values are ignored; any other value rebuilds the list at once.
     */
    public final void setDayFilter(int filterValue) {
        if (filterValue >= 0 && dayFilter != filterValue) {
            dayFilter = filterValue;
            displayedEvents = computeFilteredEvents();
            notifyDataSetChanged();
        }
    }

    public final void setTimeFilter(int filterValue) {
        if (filterValue >= 0 && timeFilter != filterValue) {
            timeFilter = filterValue;
            displayedEvents = computeFilteredEvents();
            notifyDataSetChanged();
        }
    }

    public final void setTypeFilter(int filterValue) {
        if (filterValue >= 0 && typeFilter != filterValue) {
            typeFilter = filterValue;
            displayedEvents = computeFilteredEvents();
            notifyDataSetChanged();
        }
    }

    private List<String> getChannels() {
        return channels;
    }

    private List<Event> getChannelEvents() {
        ArrayList<Event> filteredEvents = new ArrayList<Event>();

        if (channelFilter > 0 && channelFilter <= channels.size()) {
            String channel = channels.get(channelFilter - 1);
            ArrayList<Event> channelEvents = eventsByChannel.get(channel);
            filteredEvents.addAll(channelEvents);
        } else {
            filteredEvents.addAll(allEvents);
        }
        return filteredEvents;
    }

    /**
     * Asks EPGBookManager once per event, wrapping it in a new EPGEvent. Any type value other than
     * 1 or 2 keeps every event.
     */
    private void applyTypeFilter(List<Event> events) {
        if (typeFilter != TYPE_FILTER_ALL) {
            for (Iterator<Event> iterator = events.iterator(); iterator.hasNext(); ) {
                Event event = iterator.next();
                if (typeFilter == TYPE_FILTER_BOOKED) {
                    int intentId = EPGBookManager.getInstance().getBookedIntentId(new EPGEvent(event));
                    if (intentId < 0) {
                        iterator.remove();
                    }
                } else {
                    if (typeFilter == TYPE_FILTER_UNBOOKED) {
                        int intentId = EPGBookManager.getInstance().getBookedIntentId(new EPGEvent(event));
                        if (intentId >= 0) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the list in order and inserts a header before the first event of each day, starting
     * with today; headers fall in the right places when events are ordered by start time.
     * endOfDaySec tracks the current day's last second. An event past it advances the day by 86400
     * seconds and is examined again, so a run of empty days advances the offset several times
     * without adding headers. Events before today fall under today's header.
     */
    private void insertDateHeaders(List<Event> events) {
        int weekDays[] = DateUtils.getWeekDays();
        boolean nextWeek = false;
        int dayOfWeekOffset = 0;
        boolean headerAdded = false;

        long endOfDaySec = DateUtils.getEndOfDayMillis(0) / 1000;
        for (int i = 0; i < events.size(); i++) {
            Event event = events.get(i);
            if (event.start <= endOfDaySec && !headerAdded) {
                // The header name is the weekNames entry for this day's week-day value. It is
                // replaced by the localized "today" string for offset 0 and gets the "next" prefix
                // once a later week has begun.
                String rn = EPGProgramBookActivity.weekNames[weekDays[dayOfWeekOffset] - 1].toString();
                if (dayOfWeekOffset == 0) {
                    rn = context.getResources().getString(R.string.today);
                }
                if (nextWeek) {
                    rn = context.getResources().getString(R.string.program_booking_date_filter_next) + rn;
                }

                // days after the one whose week day value is 1 get the "next" prefix
                if (weekDays[dayOfWeekOffset] == 1) {
                    nextWeek = true;
                }
                Event header = new Event();
                header._id = HEADER_ID;
                header.name = rn;
                events.add(i, header);
                // Steps past the inserted header so the loop's increment lands on the event after
                // the current one.
                i++;
                headerAdded = true;
            } else {
                if (event.start > endOfDaySec) {
                    endOfDaySec += 24 * 3600;
                    dayOfWeekOffset++;
                    headerAdded = false;
                    // Examines the same event again against the next day's end.
                    i--;
                }
            }
        }
    }

    /**
     * Headers are ignored, so an empty list or one holding only headers counts as all booked.
     */
    public final boolean isAllBooked() {
        for (Event event : displayedEvents) {
            if (event._id != HEADER_ID && EPGBookManager.getInstance().getBookedIntentId(new EPGEvent(event)) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * When all displayed events are booked it cancels every one; otherwise it books only the
     * unbooked ones, so nothing is booked twice. Returns the new all-booked state. The list is
     * rebuilt afterwards because a booked or unbooked type filter may now exclude the changed
     * events.
     */
    private boolean toggleBookAll() {
        boolean allBooked = isAllBooked();
        if (allBooked) {
            for (Event event : displayedEvents) {
                if (event._id != HEADER_ID) {
                    EPGBookManager.getInstance().cancelBooking(new EPGEvent(event));
                }
            }

            displayedEvents = computeFilteredEvents();
            notifyDataSetChanged();
            return false;
        }

        for (Event event : displayedEvents) {
            if (event._id != HEADER_ID) {
                EPGEvent epgEvent = new EPGEvent(event);
                int bookedIntentId = EPGBookManager.getInstance().getBookedIntentId(epgEvent);
                if (bookedIntentId < 0) {
                    EPGBookManager.getInstance().bookEvent(epgEvent);
                }
            }
        }

        displayedEvents = computeFilteredEvents();
        notifyDataSetChanged();
        return true;
    }

    /**
     * Rebuilds before forwarding, so the external callback already sees the list filtered by the
     * new booking state; notifyDataSetChanged runs after the forward.
     */
    private final EPGBookEventItem.BookActionListener bookBtnCallback = new EPGBookEventItem.BookActionListener() {
        @Override
        public void onBookActionDone() {
            displayedEvents = computeFilteredEvents();
            if (callback != null)
                callback.onBookActionDone();
            EPGEventListAdapter.this.notifyDataSetChanged();
        }
    };

    private int getDisplayedCount() {
        return displayedEvents.size();
    }
}
