/*
 * Shows the airings of one program named by the intent and lets the user narrow them by channel,
 * day, time of day and booking status, or book or cancel every shown airing at once. Each onResume
 * restarts paging at page 1: loadProgramPage asks the ChannelManager for a page, and
 * onProgramDataUpdated binds it through bindProgram and requests the next page while pages come
 * back full. bindProgram fills the EPGEventListAdapter and rebuilds the channel and date option
 * lists that two of the four header tabs open. Tapping a tab shows its options through
 * FilterAdapter in a drop-down list; picking a row passes the index to the matching filter setter
 * on the event adapter and closes the list. The book-all button in the action bar follows whether
 * the displayed events are all booked.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.epg.model.Program;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EPGBookManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.adapter.EPGEventListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGEvent;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGBookEventItem;
import com.xiaomi.mitv.phone.remotecontroller.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * EPG Book.
 */
public class EPGProgramBookActivity extends BaseActivity {

    /**
     * Day labels loaded from resources in onCreate; bindProgram indexes this array with
     * DateUtils.getWeekDays() values minus one, so those values must run from 1 to the array's
     * length.
     */
    public static CharSequence[] weekNames;
    // Title TAB.
    public static final int TAB_CHANNEL = 0;
    /**
     * The four tab numbers also index FilterAdapter.selectedIndices, which has exactly four slots,
     * so another tab would need a larger array.
     */
    public static final int TAB_DATE = 1;
    public static final int TAB_TIME = 2;
    public static final int TAB_BOOKING = 3;

    /**
     * Events asked for per page; a response holding at least this many events triggers a request
     * for the next page.
     */
    public static final int PAGE_SIZE = 20;

    private LinearLayout dateFilter;
    private LinearLayout bookingFilter;
    private LinearLayout timeFilter;
    LinearLayout channelFilter;

    TextView dateFilterTitle;
    ImageView dateFilterIndicator;

    TextView timeFilterTitle;
    ImageView timeFilterIndicator;

    TextView channelFilterTitle;
    ImageView channelFilterIndicator;

    TextView bookingFilterTitle;
    ImageView bookingFilterIndicator;

    /**
     * Option lists shown by FilterAdapter; the position picked in each goes unchanged to the event
     * adapter as its filter index, so the order matters, e.g. bookingFilters index 1 is the booked
     * entry used by the user-center path.
     */
    List<String> bookingFilters;
    List<String> channelFilters;
    List<String> dateFilters;
    List<String> timeFilters;

    TextView bookAllButton;

    private ListView filterList;
    LinearLayout filterListGroup;

    private View bookFilterGroup;

    EPGEventListAdapter eventAdapter;
    FilterAdapter filterAdapter;

    Program program;
    String channelNumber;
    /**
     * Page of the latest request; bindProgram reads it to choose between replacing the adapter's
     * data (page 1) and appending to it (above 1).
     */
    int page = 0;
    private ChannelManager programManager;
    private ListView bookEventList;
    private static EPGBookManager bookingStore;
    View noBookDataView;
    /**
     * Read from the intent; when true, the first bindProgram preselects the booked filter and then
     * clears the flag, so later pages and resumes keep the user's own choice.
     */
    boolean fromUserCenter = false;
    private View filterMask;

    /**
     * Listener for booking event items.
     */
    private EPGBookEventItem.BookActionListener eventItemListener = new BookEventItemListener(this);

    private View.OnClickListener clickListener = NoOpClickListener.getInstance();
    /**
     * Tab whose list is open or was last opened; -1 before any tab is opened, and then hiding and
     * selecting act on no tab.
     */
    int currentTab = -1;
    // Callback for loaded program data.
    private EpgManager.OnDataUpdated dataUpdatedListener = data -> onProgramDataUpdated(data);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_program_book);

        // The EPG manager from AppConfig is cast to ChannelManager, so any other manager type
        // makes onCreate throw ClassCastException.
        programManager = (ChannelManager) AppConfig.getEpgManager();
        bookingStore = EPGBookManager.getInstance();

        weekNames = getResources().getTextArray(R.array.epg_week_tab);
        Intent intent = getIntent();
        program = new Program();
        // The program is rebuilt from intent extras; only its id, title and poster are known until
        // the first page arrives, and a missing id stops loadProgramPage from sending any request.
        program._id = intent.getStringExtra("PROGRAM_ID");
        program.title = intent.getStringExtra("PROGRAM_NAME");
        program.poster = intent.getStringExtra("PROGRAM_POSTER");
        fromUserCenter = intent.getBooleanExtra("user_center_booking", false);
        channelNumber = intent.getStringExtra("CHANNEL_NUMBER");
        disableActionDivider();
        setTitle(program.title);

        bookAllButton = new TextView(EPGProgramBookActivity.this);
        bookAllButton.setText(R.string.epg_book_all);
        bookAllButton.setTextColor(getResources().getColor(R.color.white_100_percent));
        bookAllButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        bookAllButton.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_19),
                getResources().getDimensionPixelSize(R.dimen.margin_19),
                getResources().getDimensionPixelSize(R.dimen.margin_19),
                getResources().getDimensionPixelSize(R.dimen.margin_19));
        bookAllButton.setMinHeight(getResources().getDimensionPixelSize(R.dimen.finger_size)); // a finger's height, its word centred
        bookAllButton.setGravity(android.view.Gravity.CENTER);
        bookAllButton.setBackgroundResource(R.drawable.btn_all_collect_order);
        bookAllButton.setId(11111);
        // The rules pin the button to the right edge of the action bar, centred vertically, with a
        // right margin.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_45);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.actionbar);

        mBaseActionBar.addView(bookAllButton);
        bookAllButton.setLayoutParams(lp);
        bookAllButton.setOnClickListener(v -> toggleBookAll());

        // Each list starts with its catch-all entry, so every tab has a valid first choice before
        // data arrives; bindProgram later rebuilds the channel and date lists.
        channelFilters = new ArrayList<>();
        channelFilters.add(getResources().getString(R.string.program_booking_channel_filter_all_channels));
        dateFilters = new ArrayList<>();
        dateFilters.add(getResources().getString(R.string.program_booking_date_filter_whole_week));
        timeFilters = new ArrayList<>();
        timeFilters.add(getResources().getString(R.string.program_booking_time_filter_whole_day));
        timeFilters.add(getResources().getString(R.string.program_booking_time_filter_dawn));
        timeFilters.add(getResources().getString(R.string.program_booking_time_filter_day));
        timeFilters.add(getResources().getString(R.string.program_booking_time_filter_night));
        bookingFilters = new ArrayList<>();
        bookingFilters.add(getResources().getString(R.string.program_booking_book_filter_book_status));
        bookingFilters.add(getResources().getString(R.string.epg_booked));
        bookingFilters.add(getResources().getString(R.string.program_booking_book_filter_not_booked));

        channelFilter = findViewById(R.id.channel_filter);
        channelFilterTitle = findViewById(R.id.channel_filter_title);
        channelFilterTitle.setText(R.string.program_booking_channel_filter_all_channels);
        channelFilterIndicator = findViewById(R.id.channel_filter_indicator);
        channelFilter.setOnClickListener(v -> onChannelFilterClick());

        dateFilter = findViewById(R.id.date_filter);
        dateFilterTitle = findViewById(R.id.date_filter_title);
        dateFilterTitle.setText(R.string.program_booking_date_filter_whole_week);
        dateFilterIndicator = findViewById(R.id.date_filter_indicator);
        dateFilter.setOnClickListener(v -> onDateFilterClick());

        timeFilter = findViewById(R.id.time_filter);
        timeFilterTitle = findViewById(R.id.time_filter_title);
        timeFilterTitle.setText(R.string.program_booking_time_filter_whole_day);
        timeFilterIndicator = findViewById(R.id.time_filter_indicator);
        timeFilter.setOnClickListener(v -> onTimeFilterClick());

        bookingFilter = findViewById(R.id.booking_filter);
        bookingFilterTitle = findViewById(R.id.booking_filter_title);
        bookingFilterTitle.setText(R.string.program_booking_book_filter_book_status);
        bookingFilterIndicator = findViewById(R.id.booking_filter_indicator);
        bookingFilter.setOnClickListener(v -> onBookingFilterClick());

        filterListGroup = findViewById(R.id.filter_item_list_group);
        filterList = findViewById(R.id.filter_item_list);
        filterAdapter = new FilterAdapter(this);
        filterList.setAdapter(filterAdapter);
        filterList.setDivider(null);
        filterList.setOnItemClickListener((parent, view, position, id) -> selectFilterItem(position));
        filterMask = findViewById(R.id.filter_mask);
        // Tapping the dimmed area outside the list closes it without changing any filter.
        filterMask.setOnClickListener(v -> dismissFilter());
        bookEventList = findViewById(R.id.book_event_list);
        eventAdapter = new EPGEventListAdapter(EPGProgramBookActivity.this);
        // Book and cancel taps on single rows go to eventItemListener.
        eventAdapter.callback = eventItemListener;
        bookEventList.setAdapter(eventAdapter);
        bookEventList.setDivider(null);
        bookFilterGroup = findViewById(R.id.book_filter_group);
        noBookDataView = findViewById(R.id.no_book_data_view);
    }

    @Override
    protected void onResume() {
        // Paging restarts on every resume, so each return to the screen reloads the list from the
        // first page; page 1 makes bindProgram replace the data instead of appending.
        page = 1;
        loadProgramPage(program._id, page);
        super.onResume();
    }

    /**
     * With nothing displayed the button is hidden as INVISIBLE, so it keeps its space in the
     * action bar; otherwise it reads unbook-all when the adapter reports every displayed event
     * booked, and book-all in any other case.
     */
    void updateBookAllButton() {
        if (eventAdapter.displayedEvents.size() == 0) {
            bookAllButton.setText(R.string.epg_book_all);
            bookAllButton.setVisibility(View.INVISIBLE);
            return;
        }
        bookAllButton.setVisibility(View.VISIBLE);
        if (eventAdapter.isAllBooked()) {
            bookAllButton.setText(R.string.epg_unbook_all);
        } else {
            bookAllButton.setText(R.string.epg_book_all);
        }
    }

    /**
     * Bind program, 绑定节目表数据.
     *
     * @param program 节目.
     */
    private void bindProgram(final Program program) {
        boolean statusFlag = false;
        // Fills in a missing id, and always the title, from the intent-built program, since the
        // events copy the title from here.
        if (program._id == null || program._id.isEmpty()) {
            program._id = this.program._id;
        }
        program.title = this.program.title;
        final EPGEventListAdapter adapter = eventAdapter;
        String cNumber = channelNumber;
        // The adapter gets the intent's channel number, or "0" when that extra is empty or absent.
        if (!TextUtils.isEmpty(cNumber)) {
            adapter.channelId = cNumber;
        } else {
            adapter.channelId = "0";
        }
        // Later pages go to addProgram; page 1 replaces allEvents, eventsByChannel and channels. A
        // first page with no events leaves the adapter's previous lists as they were.
        if (page > 1) {
            eventAdapter.addProgram(program);
        } else {
            final EPGEventListAdapter adapter1 = eventAdapter;
            if (program != null && program.events != null && program.events.length > 0) {
                adapter1.program = program;
                adapter1.allEvents.clear();
                adapter1.eventsByChannel.clear();
                adapter1.channels.clear();
                // Events without a channel are dropped. Each kept event gets the program's title,
                // id and poster, plus a number looked up from its channel name. channels keeps
                // channel names in first-seen order, which becomes the order of the channel tab.
                for (Event e : program.events) {
                    if (e.channel != null) {
                        e.name = adapter1.program.title;
                        e.number = ChannelManager.numberForName(e.channel);
                        e.program = adapter1.program._id;
                        e.poster = adapter1.program.poster;
                        adapter1.allEvents.add(e);
                        ArrayList<Event> evs = adapter1.eventsByChannel.get(e.channel);
                        if (evs == null) {
                            adapter1.channels.add(e.channel);
                            evs = new ArrayList<>();
                            adapter1.eventsByChannel.put(e.channel, evs);
                        }
                        evs.add(e);
                    }
                }
                // The displayed subset is recomputed from the current filters before the list
                // redraws.
                adapter1.displayedEvents = adapter1.computeFilteredEvents();
                adapter1.notifyDataSetChanged();
            }
        }
        updateBookAllButton();
        // With two or more channels an all-channels entry goes first, so channel index 0 means all
        // channels. With exactly one channel the list holds only its name, and the tab is disabled
        // with that name as its title.
        channelFilters.clear();
        if (eventAdapter.channels.size() > 1) {
            channelFilters.add(getResources().getString(R.string.program_booking_channel_filter_all_channels));
        }
        channelFilters.addAll(eventAdapter.channels);
        if (channelFilters.size() == 1) {
            channelFilter.setEnabled(false);
            channelFilter.setClickable(false);
            channelFilterTitle.setText(channelFilters.get(0));
            channelFilterIndicator.setVisibility(View.GONE);
        } else {
            channelFilter.setEnabled(true);
            channelFilter.setClickable(true);
            channelFilterIndicator.setVisibility(View.VISIBLE);
        }
        dateFilters.clear();
        dateFilters.add(getResources().getString(R.string.program_booking_date_filter_whole_week));
        // Builds eight date entries: whole week, then seven day names. The first day gets the
        // today suffix. statusFlag turns true after the day whose value is 1, and every later day
        // gets the next prefix; e.g. days {5,6,7,1,2,3,4} prefixes the days with values 2, 3 and
        // 4, while the value-1 day itself has none because the flag updates after its label is
        // added.
        int[] days = DateUtils.getWeekDays();
        for (int i = 0; i < 7; i++) {
            String dStr = weekNames[days[i] - 1].toString();
            if (i == 0) {
                dStr = dStr + "(" + getResources().getString(R.string.today) + ")";
            }
            if (statusFlag) {
                dStr = getResources().getString(R.string.program_booking_date_filter_next) + dStr;
            }
            dateFilters.add(dStr);
            statusFlag = statusFlag || days[i] == 1;
        }
        // Booking index 1 and FilterAdapter tab 3 (TAB_BOOKING) both point at the booked entry, so
        // the tab title, the list's check mark and the adapter filter agree.
        if (fromUserCenter) {
            eventAdapter.setTypeFilter(1);
            bookingFilterTitle.setText(bookingFilters.get(1));
            bookingFilterTitle.setTextColor(getResources().getColor(R.color.v5_orange_color));
            filterAdapter.selectItem(3, 1);
            if (eventAdapter.getCount() == 0) {
                noBookDataView.setVisibility(View.VISIBLE);
            } else {
                noBookDataView.setVisibility(View.GONE);
            }
            fromUserCenter = false;
            updateBookAllButton();
        }
    }

    /**
     * Called back by EpgManager. It binds the result, then chains the next request while pages
     * come back full; e.g. 20 events on page 1 loads page 2, and 13 events on page 2 ends the
     * chain. Non-null data that is not a Program throws ClassCastException.
     */
    void onProgramDataUpdated(Object data) {
        if (data != null) {
            Program result = (Program) data;
            bindProgram(result);
            // A full page means more events may follow, so load the next page.
            if (result.events != null && result.events.length >= PAGE_SIZE) {
                page++;
                loadProgramPage(result._id, page);
            }
        }
    }

    /**
     * Ignores a null or empty id. It records pageNum before the asynchronous call, so bindProgram,
     * running from the callback, sees which page it is binding.
     */
    private void loadProgramPage(final String pId, final int pageNum) {
        if (pId == null || pId.isEmpty()) {
            return;
        }
        page = pageNum;
        programManager.getProgramAsync(pId, pageNum, PAGE_SIZE,
                dataUpdatedListener);
    }

    /**
     * If a list is already open, the old tab's title and arrow are reset before the new tab is
     * highlighted; the list contents are then replaced with the chosen tab's options.
     */
    void showFilterTab(int tab) {
        if (filterListGroup.getVisibility() == View.VISIBLE) {
            if (currentTab == TAB_CHANNEL) {
                resetFilterHighlight(channelFilterTitle, channelFilterIndicator);
            } else if (currentTab == TAB_DATE) {
                resetFilterHighlight(dateFilterTitle, dateFilterIndicator);
            } else if (currentTab == TAB_TIME) {
                resetFilterHighlight(timeFilterTitle, timeFilterIndicator);
            } else if (currentTab == TAB_BOOKING) {
                resetFilterHighlight(bookingFilterTitle, bookingFilterIndicator);
            }
        }
        if (tab == TAB_CHANNEL) {
            filterAdapter.setItems(channelFilters);
            highlightFilter(channelFilterTitle, channelFilterIndicator);
        } else if (tab == TAB_DATE) {
            filterAdapter.setItems(dateFilters);
            highlightFilter(dateFilterTitle, dateFilterIndicator);
        } else if (tab == TAB_TIME) {
            filterAdapter.setItems(timeFilters);
            highlightFilter(timeFilterTitle, timeFilterIndicator);
        } else if (tab == TAB_BOOKING) {
            filterAdapter.setItems(bookingFilters);
            highlightFilter(bookingFilterTitle, bookingFilterIndicator);
        }
        currentTab = tab;
        filterAdapter.currentTab = tab;
        filterListGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Only resets the highlight and hides the list; currentTab stays, so the filter choice and the
     * tab title are unchanged.
     */
    final void hideFilterList() {
        if (currentTab == TAB_CHANNEL) {
            resetFilterHighlight(channelFilterTitle, channelFilterIndicator);
        } else if (currentTab == TAB_DATE) {
            resetFilterHighlight(dateFilterTitle, dateFilterIndicator);
        } else if (currentTab == TAB_TIME) {
            resetFilterHighlight(timeFilterTitle, timeFilterIndicator);
        } else if (currentTab == TAB_BOOKING) {
            resetFilterHighlight(bookingFilterTitle, bookingFilterIndicator);
        }
        filterListGroup.setVisibility(View.GONE);
    }

    /**
     * index is a position in the list of currentTab. It is stored in FilterAdapter for the check
     * mark, passed to the event adapter's matching filter setter and used to pick the tab title.
     * The button, the list and the empty view then follow the new count.
     */
    private void selectFilterItem(int index) {
        filterAdapter.selectItem(currentTab, index);
        if (currentTab == TAB_CHANNEL) {
            eventAdapter.setChannelFilter(index);
            channelFilterTitle.setText(channelFilters.get(index));
            resetFilterHighlight(channelFilterTitle, channelFilterIndicator);
        } else if (currentTab == TAB_DATE) {
            eventAdapter.setDayFilter(index);
            dateFilterTitle.setText(dateFilters.get(index));
            resetFilterHighlight(dateFilterTitle, dateFilterIndicator);
        } else if (currentTab == TAB_TIME) {
            eventAdapter.setTimeFilter(index);
            timeFilterTitle.setText(timeFilters.get(index));
            resetFilterHighlight(timeFilterTitle, timeFilterIndicator);
        } else if (currentTab == TAB_BOOKING) {
            eventAdapter.setTypeFilter(index);
            bookingFilterTitle.setText(bookingFilters.get(index));
            resetFilterHighlight(bookingFilterTitle, bookingFilterIndicator);
        }
        updateBookAllButton();
        filterListGroup.setVisibility(View.GONE);
        if (eventAdapter.getCount() == 0) {
            noBookDataView.setVisibility(View.VISIBLE);
        } else {
            noBookDataView.setVisibility(View.GONE);
        }
    }

    void dismissFilter() {
        hideFilterList();
    }

    private void onBookingFilterClick() {
        showFilterTab(TAB_BOOKING);
    }

    private void onTimeFilterClick() {
        showFilterTab(TAB_TIME);
    }

    private void onDateFilterClick() {
        showFilterTab(TAB_DATE);
    }

    void onChannelFilterClick() {
        showFilterTab(TAB_CHANNEL);
    }

    /**
     * If every displayed event is booked, each is cancelled; otherwise only events whose
     * getBookedIntentId is negative are booked, so an event already booked is not booked twice.
     * Events with _id -2 are skipped in both branches. The displayed list is then recomputed,
     * because the booking filter may now hide events whose state just changed.
     */
    void toggleBookAll() {
        boolean flag = false;
        EPGEventListAdapter adapter = eventAdapter;
        if (adapter.isAllBooked()) {
            for (Event e : adapter.displayedEvents) {
                if (e._id != -2) {
                    EPGEvent event = new EPGEvent(e);
                    EPGBookManager.getInstance().cancelBooking(event);
                }
            }
            adapter.displayedEvents = adapter.computeFilteredEvents();
            adapter.notifyDataSetChanged();
        } else {
            flag = true;
            for (Event e : adapter.displayedEvents) {
                if (e._id != -2) {
                    EPGEvent event = new EPGEvent(e);
                    if (EPGBookManager.getInstance().getBookedIntentId(event) < 0) {
                        EPGBookManager.getInstance().bookEvent(event);
                    }
                }
            }
            adapter.displayedEvents = adapter.computeFilteredEvents();
            adapter.notifyDataSetChanged();
        }
        // The label offers the opposite of the action just taken.
        if (flag) {
            bookAllButton.setText(R.string.epg_unbook_all);
        } else {
            bookAllButton.setText(R.string.epg_book_all);
        }
        // The current filters may leave nothing to show once bookings change.
        if (adapter.getCount() == 0) {
            noBookDataView.setVisibility(View.VISIBLE);
            // An empty list also hides the button through updateBookAllButton.
            updateBookAllButton();
        } else {
            noBookDataView.setVisibility(View.GONE);
        }
    }

    void refreshBookAllButton() {
        updateBookAllButton();
    }

    /**
     * Marks the tab whose list is open with an orange title and the focused pulldown icon;
     * resetFilterHighlight undoes both.
     */
    private void highlightFilter(TextView titleView, ImageView imgView) {
        titleView.setTextColor(getResources().getColor(R.color.v5_orange_color));
        imgView.setImageResource(R.drawable.ic_pulldown_focus);
    }

    /**
     * Reset Filter View.
     *
     * @param titleView 标题.
     * @param imgView   指示图标.
     */
    static void resetFilterHighlight(TextView titleView, ImageView imgView) {
        titleView.setTextColor(0xFF302F2F);
        imgView.setImageResource(R.drawable.ic_pulldown);
    }

    private static void doNothingAlso() {

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter list; only a press with no list open leaves the
        // activity.
        if (filterListGroup.getVisibility() == View.VISIBLE) {
            hideFilterList();
        } else {
            super.onBackPressed();
        }
    }

    // filter view holder
    public final class FilterItemHolder {
        TextView titleView;
        ImageView indicatorView;
    }

    // Adapter, 过滤器Adpter.
    public final class FilterAdapter extends BaseAdapter {

        Context context;

        /**
         * Tab whose selection getView marks; it indexes selectedIndices, so it must be 0 to 3
         * whenever rows are drawn.
         */
        int currentTab = -1;

        private List<String> items;
        /**
         * One selected position per tab, indexed by tab number; all start at 0, the catch-all
         * entry of each list.
         */
        private int[] selectedIndices;
        private final int layoutResId;
        private boolean visible;

        public FilterAdapter(Context context) {
            this.context = context;
            layoutResId = R.layout.epg_booking_filter_list_item;
            visible = false;
            items = new ArrayList<String>();
            selectedIndices = new int[4];
        }

        private void setCurrentTab(int tab) {
            currentTab = tab;
        }

        private void setFilterVisible(boolean yes) {
            visible = yes;
        }

        /**
         * Records the selection for the tab and makes that tab current, so the next draw marks
         * that row.
         */
        public final void selectItem(int tab, int index) {
            selectedIndices[tab] = index;
            currentTab = tab;
        }

        /**
         * Copies the entries into the adapter's own list, so when bindProgram clears and refills
         * channelFilters or dateFilters the open list does not change until the next setItems.
         */
        public final void setItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            FilterItemHolder holder = null;
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(layoutResId, parent, false);
                holder = new FilterItemHolder();
                holder.titleView = view.findViewById(R.id.filter_list_text);
                holder.indicatorView = view.findViewById(R.id.filter_list_select_indicator);
                view.setTag(holder);
            } else {
                holder = (FilterItemHolder) view.getTag();
            }
            holder.titleView.setText(items.get(position));
            if (position == selectedIndices[currentTab]) {
                holder.titleView.setTextColor(getResources().getColor(R.color.category_title_text_color));
                holder.indicatorView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setTextColor(getResources().getColor(R.color.black_100_percent));
                holder.indicatorView.setVisibility(View.INVISIBLE);
            }

            return view;
        }

    }

    private static void doNothing() {

    }

}
