/*
 * Shows the locally held play history as a list split into this-week, last-week and earlier
 * sections, each a title row followed by rows of up to three posters. On creation the activity
 * reads VideoUtil's shared localHistory list, HistorySections sorts it into week buckets and
 * flattens them into HistoryRow entries, and HistoryAdapter renders those rows as two view types.
 * An edit bar added to the action bar switches the adapter into selection mode. Its delete button
 * sends the selected ids to VideoUtil and rebuilds sections and adapter from localHistory; cancel
 * just leaves the mode. Outside edit mode a tapped poster opens VideoDetailActivity, and a popup
 * is shown once on first window focus and dismissed on destroy.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.phone.assistant.request.model.PlayHistoryInfo;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.assistant.utils.VideoItemHelper;
import com.xiaomi.mitv.phone.assistant.utils.VideoItemHelper.TitleHolder;
import com.xiaomi.mitv.phone.assistant.utils.VideoItemHelper.VideoItemHolder;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.socialtv.common.utils.CalendarUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoHistoryActivity extends LoadingActivity {
    private static final String TAG = "VideoHistoryActivity";
    /**
     * Section titles; buildRows stores the matching one as the data of each section's title row,
     * and getView sets it as that row's text.
     */
    private static final String THIS_WEEK_LABEL = "本周";
    private static final String LAST_WEEK_LABEL = "上周";
    private static final String EARLIER_LABEL = "早前";
    /**
     * Rebuilt after each deletion, and supplies the rows that adapter renders.
     */
    HistorySections sections;
    /**
     * Edit bar with cancel and delete buttons, added to the base action bar; it starts GONE,
     * becomes VISIBLE on entering edit mode and INVISIBLE on leaving it.
     */
    View navigationView;
    /**
     * Null when history was empty at creation, so enterEditMode and beginEditing do nothing;
     * exitEditMode and the edit-bar handlers expect it set, which holds while the bar is only
     * shown through those two methods.
     */
    HistoryAdapter adapter;
    ListViewEx listView;
    /**
     * Set together with the adapter's own editMode flag; the adapter's flag is the one getView and
     * item clicks read.
     */
    boolean editMode;
    private View emptyView;
    /**
     * Created once, on the first window focus, and kept so onDestroy can dismiss it if still
     * showing.
     */
    private RcEntryPopup dialog;

    /**
     * Builds the same edit bar, edit action and empty-state view as onCreate, but the bar's delete
     * button routes deletion through refreshAdapter.
     */
    private void setupViews() {
        setTitle(R.string.history_title);

        RelativeLayout videoView = (RelativeLayout) findViewById(R.id.video_view);

        // Inflated without a parent so it can be added to mBaseActionBar below; GONE keeps it out
        // of the bar's layout until edit mode starts.
        navigationView =  RelativeLayout.inflate(getBaseContext(), R.layout.video_delegate_navigation_view, null);
        navigationView.setVisibility(View.GONE);
        Button cancelButton = (Button) navigationView.findViewById(R.id.delete_navigation_view_cancel_button);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = false;
                showAction();
                adapter.disableEditMode();
                navigationView.setVisibility(View.INVISIBLE);
            }
        });

        Button deleteButton = (Button) navigationView.findViewById(R.id.delete_navigation_view_delete_button);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs before edit mode is left, so disableEditMode below acts on the
                // adapter that refreshAdapter may have just replaced.
                refreshAdapter();

                editMode = false;
                showAction();
                adapter.disableEditMode();
                navigationView.setVisibility(View.INVISIBLE);

            }
        });
        mBaseActionBar.addView(navigationView);
        // The edit action's click handling is delegated to VideoHistoryClickListener, created with
        // this activity.
        setAction(co.ralderia.sensy.R.string.edit, R.drawable.small_btn_light, true, VideoHistoryClickListener.create(this));


        // Stretched over the whole video view and hidden until the history turns out to be empty.
        emptyView = View.inflate(getBaseContext(), R.layout.no_content_hint, null);
        videoView.addView(emptyView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        emptyView.setVisibility(View.GONE);

    }

    /**
     * Does nothing when nothing is selected, including when the selection set is still null.
     * Otherwise each selected item's id becomes a string through String.valueOf, all ids go to
     * VideoUtil.deleteHistory in one array, and a fresh HistorySections and HistoryAdapter are
     * built from localHistory and set on the list. The new adapter starts outside edit mode with
     * no selection.
     */
    private void refreshAdapter() {
        Set<PlayHistoryInfo> selected = adapter.getSelectedItems();
        if(selected != null && selected.size()!=0){
            List<String> ids = new ArrayList<String>();
            for(PlayHistoryInfo history: selected)
            {
                ids.add(String.valueOf(history.getId()));
            }
            VideoUtil.getInstance().deleteHistory(ids.toArray(new String[ids.size()]));
            ArrayList<PlayHistoryInfo> localHistory = VideoUtil.getInstance().localHistory;
            sections = new HistorySections(localHistory,
                    VideoUtil.getInstance().historyLoaded);
            // The adapter's restricted flag comes from the sections' enabled flag, which is
            // VideoUtil's historyLoaded value; the edit-done listener does nothing.
            adapter = new HistoryAdapter(this, sections.isEnabled(),
                    new OnEditDoneListener() {

                        @Override
                        public void onDone() {
                        }
                    }, sections.getRows());
            listView.setAdapter(adapter);
        }
    }
    
    private void showEmptyView(){
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Does nothing without an adapter, the case when history was empty at creation. Otherwise it
     * shows the edit bar, gives the adapter a new empty selection set and hides the regular action
     * so only the edit bar's buttons are offered.
     */
    final void enterEditMode() {
        if (adapter != null) {
            editMode = true;
            navigationView.setVisibility(View.VISIBLE);
            adapter.enableEditMode();
            hideAction();

        }
    }
    
    /**
     * Reverse of enterEditMode and requires adapter to be set. The adapter's selection set is
     * kept, but getView ignores it outside edit mode and the next enableEditMode replaces it.
     */
    private void exitEditMode(){
        editMode = false;
        showAction();
        adapter.disableEditMode();
        navigationView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Same steps as enterEditMode, under the same null-adapter guard.
     */
    private void beginEditing() {
        if (adapter != null) {
            editMode = true;
            navigationView.setVisibility(View.VISIBLE);
            adapter.enableEditMode();
            hideAction();
        }
    }

    /**
     * Sets up the edit bar, the edit action and the empty view, then picks the list or the empty
     * view from VideoUtil's in-memory localHistory; nothing here loads history, so the screen
     * shows whatever that list holds when the activity starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        setTitle(R.string.history_title);

        RelativeLayout videoView = (RelativeLayout) findViewById(R.id.video_view);

        navigationView = RelativeLayout.inflate(getBaseContext(),
                R.layout.video_delegate_navigation_view, null);
        navigationView.setVisibility(View.GONE);
        ((Button) navigationView.findViewById(R.id.delete_navigation_view_cancel_button))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editMode = false;
                        showAction();
                        adapter.disableEditMode();
                        navigationView.setVisibility(View.INVISIBLE);
                    }
                });

        ((Button) navigationView.findViewById(R.id.delete_navigation_view_delete_button))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getSelectedItems is null if enableEditMode never ran on this adapter, so
                        // both null and an empty set skip deletion and only leave edit mode.
                        Set<PlayHistoryInfo> selected = adapter.getSelectedItems();
                        if (selected != null && selected.size() != 0) {
                            List<String> ids = new ArrayList<String>();
                            for (PlayHistoryInfo history : selected) {
                                ids.add(String.valueOf(history.getId()));
                            }
                            VideoUtil.getInstance().deleteHistory(
                                    ids.toArray(new String[ids.size()]));
                            ArrayList<PlayHistoryInfo> localHistory = 
                                    VideoUtil.getInstance().localHistory;
                            sections = new HistorySections(localHistory,
                                    VideoUtil.getInstance().historyLoaded);
                            // Replacing the adapter drops the old selection, and all rows are
                            // rebuilt from localHistory as it stands after deleteHistory, so a
                            // section with no items left also loses its title.
                            adapter = new HistoryAdapter(VideoHistoryActivity.this,
                                    sections.isEnabled(), new OnEditDoneListener() {
                                        @Override
                                        public void onDone() {
                                        }
                                    }, sections.getRows());
                            listView.setAdapter(adapter);
                            // When every section is empty, for example after deleting the last
                            // item, the list is hidden in favour of the no-content view.
                            if (sections.isEmpty()) {
                                showEmptyView();
                            }
                        }

                        // These run in both branches; after a deletion disableEditMode acts on the
                        // newly built adapter, which is already out of edit mode, and only
                        // refreshes it.
                        editMode = false;
                        showAction();
                        adapter.disableEditMode();
                        navigationView.setVisibility(View.INVISIBLE);

                    }
                });
        mBaseActionBar.addView(navigationView);
        setAction(co.ralderia.sensy.R.string.edit, R.drawable.small_btn_light, true,
                VideoHistoryClickListener.create(this));


        emptyView = View.inflate(getBaseContext(), R.layout.no_content_hint, null);
        videoView.addView(emptyView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        emptyView.setVisibility(View.GONE);


        listView = (ListViewEx) findViewById(R.id.video_list);
        editMode = false;
        // A null or empty list shows the no-content view and leaves sections and adapter null.
        ArrayList<PlayHistoryInfo> localHistory = VideoUtil.getInstance().localHistory;
        if (localHistory != null && localHistory.size() > 0) {
            sections = new HistorySections(localHistory, VideoUtil.getInstance().historyLoaded);
            adapter = new HistoryAdapter(this, sections.isEnabled(), new OnEditDoneListener() {

                @Override
                public void onDone() {
                }
            }, sections.getRows());
            listView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the popup here keeps it from staying attached after the activity's window
        // goes away.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadFailClick() {
    }

    @Override
    public void onLoadingClick() {
        // nothing
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first gain of focus creates and shows the popup; later focus changes find
        // dialog set and do nothing, so it is shown at most once per activity instance.
        if (hasFocus) {
            if (null == dialog) {
                dialog = new RcEntryPopup(this);
                dialog.showAtAnchor(getWindow().getDecorView());
            }
        }
    }

    /**
     * Passed to HistoryAdapter and stored there; every listener created in this activity has an
     * empty onDone.
     */
    public interface OnEditDoneListener {
        public void onDone();
    }

    /**
     * One list row: a TYPE_TITLE row holds its section label as a String, a TYPE_ITEMS row holds a
     * PlayHistoryInfo array of one to three items. The type values double as the adapter's view
     * types, so they must stay between 0 and getViewTypeCount minus one.
     */
    public static final class HistoryRow {
        public static final int TYPE_TITLE = 0;
        public static final int TYPE_ITEMS = 1;
        public int type;
        public Object data;

        public HistoryRow(int type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Stored as each row view's tag: a title view fills titleHolder with a TitleHolder, an item
     * view fills rowHolder with the VideoItemHolder array that VideoItemHelper put in the view's
     * tag. Only the field matching the row type is set.
     */
    public final class ViewHolder {
        public Object titleHolder;
        public Object rowHolder;
    }

    /**
     * Sorts history items into three week-based buckets and flattens them into the row list the
     * adapter shows. Buckets and rows are filled in the constructor and change only through
     * removeItems, which rebuilds rows.
     */
    public final class HistorySections {
        private List<PlayHistoryInfo> thisWeekItems = new ArrayList<PlayHistoryInfo>();
        private List<PlayHistoryInfo> lastWeekItems = new ArrayList<PlayHistoryInfo>();
        private List<PlayHistoryInfo> earlierItems = new ArrayList<PlayHistoryInfo>();
        ArrayList<HistoryRow> rows;
        boolean enabled = true;

        /**
         * A null list yields no rows. Within a bucket, items keep their relative order from
         * allItems.
         */
        public HistorySections(ArrayList<PlayHistoryInfo> allItems, boolean enabled) {
            // add items to thisWeekItems / lastWeekItems / earlierItems
            if (allItems != null) {
                // Items are grouped by the default calendar's week boundaries. A date outside
                // both this week and the week before goes to the earlier section.
                Calendar thisWeekStart = Calendar.getInstance();
                // Days since the start of the current week for the default locale. With Sunday
                // first (1) and today Wednesday (4), offset is (4 - 1 + 7) % 7 = 3; with Monday
                // first (2) and today Sunday (1), it is (1 - 2 + 7) % 7 = 6. Adding 7 keeps the
                // value non-negative before the modulo.
                int offset = (thisWeekStart.get(Calendar.DAY_OF_WEEK)
                        - thisWeekStart.getFirstDayOfWeek() + 7) % 7;
                // With the field resets below, this moves the calendar to midnight at the start of
                // the week.
                thisWeekStart.add(Calendar.DAY_OF_MONTH, -offset);
                thisWeekStart.set(Calendar.HOUR_OF_DAY, 0);
                thisWeekStart.set(Calendar.MINUTE, 0);
                thisWeekStart.set(Calendar.SECOND, 0);
                thisWeekStart.set(Calendar.MILLISECOND, 0);
                // Cloned so the three boundaries are independent Calendar objects; each week is a
                // half-open interval, from its start inclusive to the next start exclusive.
                Calendar nextWeekStart = (Calendar) thisWeekStart.clone();
                nextWeekStart.add(Calendar.WEEK_OF_YEAR, 1);
                Calendar lastWeekStart = (Calendar) thisWeekStart.clone();
                lastWeekStart.add(Calendar.WEEK_OF_YEAR, -1);
                int size = allItems.size();
                for (int i = 0; i < size; i++) {
                    PlayHistoryInfo item = allItems.get(i);
                    // Null entries are skipped rather than put in any section.
                    if (item == null)
                        continue;
                    try {

                        // An item whose date string can't be parsed throws ParseException and,
                        // after the trace is printed, is left out of every section.
                        Calendar historyCal = CalendarUtil.getCalendarFromString(item.getDate());

                        // On or after thisWeekStart and before nextWeekStart is this week; on or
                        // after lastWeekStart and before thisWeekStart is last week; anything
                        // else, including dates from next week on, counts as earlier.
                        if (!historyCal.before(thisWeekStart) && historyCal.before(nextWeekStart)) {
                            thisWeekItems.add(item);
                        }
                        else if (!historyCal.before(lastWeekStart) && historyCal.before(thisWeekStart)) {
                            lastWeekItems.add(item);
                        }
                        else {
                            earlierItems.add(item);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Rows are built last so they reflect the filled buckets.
            this.enabled = enabled;
            buildRows();
        }

        /**
         * Each non-empty section becomes one title row plus one items row per group of three, in
         * this-week, last-week, earlier order; an empty section adds nothing, not even its title.
         * So the first row is always a title and the last always an items row, matching the
         * backgrounds getView picks for those positions.
         */
        private void buildRows() {
            /**
             * <pre>
             *   本周  [a1][b2][c3]
             *        [a4][b5][c6]
             *   上周  [a1][b2][c3]
             * ...
             * </pre>
             */
            int thisWeekRows;
            int thisWeekSize = thisWeekItems.size();
            // title row is included here
            if (thisWeekSize != 0) {
                // Ceiling of size / 3 plus the title row. For 7 items, (7 + 2) / 3 = 3 item rows,
                // so 4 rows in all; 3 items give 1 + 1 = 2.
                thisWeekRows = (thisWeekSize + 3 - 1) / 3 + 1;
            } else {
                thisWeekRows = 0;
            }

            int lastWeekRows;
            int lastWeekSize = lastWeekItems.size();
            // title row is included here
            if (lastWeekSize != 0) {
                lastWeekRows = (lastWeekSize + 3 - 1) / 3 + 1;
            } else {
                lastWeekRows = 0;
            }

            int earlierRows;
            int earlierSize = earlierItems.size();
            // title row is included here
            if (earlierSize != 0) {
                earlierRows = (earlierSize + 3 - 1) / 3 + 1;
            } else {
                earlierRows = 0;
            }

            // Capacity preset to the exact total so the list never grows while being filled.
            rows = new ArrayList<HistoryRow>(thisWeekRows + lastWeekRows + earlierRows);

            // add this week section
            if (thisWeekRows != 0) {
                rows.add(new HistoryRow(HistoryRow.TYPE_TITLE, THIS_WEEK_LABEL));
                // Row i starts at item (i - 1) * 3. For 7 items the rows start at 0, 3 and 6 with
                // 7, 4 and 1 items left, giving sizes 3, 3 and 1; only a section's last row can be
                // short.
                for (int i = 1; i < thisWeekRows; i++) {
                    int startIndex = (i - 1) * 3;
                    int leftItems = thisWeekSize - startIndex;
                    int rowSize = leftItems >= 3 ? 3 : leftItems;
                    PlayHistoryInfo[] items = new PlayHistoryInfo[rowSize];
                    for (int j = 0; j < rowSize; j++) {
                        items[j] = thisWeekItems.get(startIndex + j);
                    }
                    rows.add(new HistoryRow(HistoryRow.TYPE_ITEMS, items));
                }
            }

            // add last week section
            if (lastWeekRows != 0) {
                rows.add(new HistoryRow(HistoryRow.TYPE_TITLE, LAST_WEEK_LABEL));
                for (int i = 1; i < lastWeekRows; i++) {
                    int startIndex = (i - 1) * 3;
                    int leftItems = lastWeekSize - startIndex;
                    int rowSize = leftItems >= 3 ? 3 : leftItems;
                    PlayHistoryInfo[] items = new PlayHistoryInfo[rowSize];
                    for (int j = 0; j < rowSize; j++) {
                        items[j] = lastWeekItems.get(startIndex + j);
                    }
                    rows.add(new HistoryRow(HistoryRow.TYPE_ITEMS, items));
                }
            }

            // add earlier section
            if (earlierRows != 0) {
                rows.add(new HistoryRow(HistoryRow.TYPE_TITLE, EARLIER_LABEL));
                for (int i = 1; i < earlierRows; i++) {
                    int startIndex = (i - 1) * 3;
                    int leftItems = earlierSize - startIndex;
                    int rowSize = leftItems >= 3 ? 3 : leftItems;
                    PlayHistoryInfo[] items = new PlayHistoryInfo[rowSize];
                    for (int j = 0; j < rowSize; j++) {
                        items[j] = earlierItems.get(startIndex + j);
                    }
                    rows.add(new HistoryRow(HistoryRow.TYPE_ITEMS, items));
                }
            }

        }

        /**
         * Each bucket drops every entry equal to one in items, then rows is rebuilt to match the
         * reduced buckets.
         */
        private void removeItems(Collection<PlayHistoryInfo> items) {
            this.thisWeekItems.removeAll(items);
            this.lastWeekItems.removeAll(items);
            this.earlierItems.removeAll(items);

            buildRows();
        }

        /**
         * True when no section had any item, since buildRows only adds rows for non-empty
         * sections; the null check covers rows not yet built.
         */
        private boolean isEmpty() {
            return rows == null || rows.size() == 0;
        }

        private boolean isEnabled() {
            return enabled;
        }

        private List<HistoryRow> getRows() {
            return rows;
        }
    }

    /**
     * Renders HistoryRow entries as a title view or a row of poster items and handles taps on
     * those items. In edit mode taps toggle membership in selectedItems; otherwise they open the
     * detail screen unless the restricted flag and the item's sources forbid it.
     */
    public final class HistoryAdapter extends BaseAdapter {
        private Context context;
        /**
         * When true, an item counts as clickable only if VideoItemHolder.hasAvailableSource
         * accepts it; when false, every item is clickable.
         */
        private boolean restricted = false;
        private OnEditDoneListener editDoneListener;
        private List<HistoryRow> rows;

        boolean editMode = false;
        /**
         * Null until enableEditMode first runs; each call replaces it with a new empty set, so
         * re-entering edit mode starts with no selection.
         */
        Set<PlayHistoryInfo> selectedItems;

        public HistoryAdapter(Context context, boolean restricted, OnEditDoneListener editDoneListener, List<HistoryRow> rows) {
            this.context = context;
            this.restricted = restricted;
            this.editDoneListener = editDoneListener;
            this.rows = rows;

            // Dimensions are read once and truncated to whole pixels; getView applies them on
            // every bind.
            firstTitlePadding = (int) (context.getResources().getDimension(R.dimen.video_history_listview_title_item_first_top_padding));
            middleTitlePadding = (int) (context.getResources().getDimension(R.dimen.video_history_listview_title_item_middle_top_padding));
            bottomTitlePadding = (int) (context.getResources().getDimension(R.dimen.video_history_listview_title_item_bottom_padding));
            itemSidePadding = (int) context.getResources().getDimension(R.dimen.listview_video_item_left_right_padding);
            itemVerticalSpace = (int) context.getResources().getDimension(R.dimen.listview_video_item_vertical_space);
            lastItemBottomPadding = (int) context.getResources().getDimension(R.dimen.listview_video_item_last_bottom_padding);
        }

        private void enableEditMode() {
            editMode = true;
            selectedItems = new HashSet<PlayHistoryInfo>();
            // notifyDataSetChanged makes the list rebind visible rows, which shows the checkboxes.
            this.notifyDataSetChanged();
        }

        private void disableEditMode() {
            editMode = false;
            // Rebinding hides the checkboxes again.
            this.notifyDataSetChanged();
        }

        private Set<PlayHistoryInfo> getSelectedItems() {
            return selectedItems;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two HistoryRow types, 0 and 1, so a recycled view is only handed back
            // for a row of the same kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        /**
         * Shared by every item view; the clicked view's tag is the item's VideoItemHolder, and
         * getView stores the bound PlayHistoryInfo in that holder's tag.
         */
        private OnClickListener itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoItemHolder holder = (VideoItemHolder) v.getTag();
                PlayHistoryInfo history = (PlayHistoryInfo) holder.tag;

                // The checkbox state decides the toggle, and the set is kept in step with it here
                // and in getView.
                if (editMode) {
                    if (holder.selectCheckBox.isChecked()) {
                        selectedItems.remove(history);
                        holder.selectCheckBox.setChecked(false);
                    } else {
                        selectedItems.add(history);
                        holder.selectCheckBox.setChecked(true);
                    }

                    // The poster mask is enabled only for a selected item that is also clickable;
                    // an unchecked item always gets a disabled mask.
                    boolean posterClickable = !restricted
                            || VideoItemHolder.hasAvailableSource(history);
                    posterClickable = posterClickable && holder.selectCheckBox.isChecked();
                    holder.posterMaskView.setEnabled(posterClickable);
                    holder.posterMaskView.invalidate();

                } else {
                    // Under the restricted flag, an item without an available source ignores the
                    // tap.
                    boolean clickable = !restricted || VideoItemHolder.hasAvailableSource(history);
                    if (clickable) {
                        // The detail screen receives the id as a string, the media name, and src
                        // set to "history".
                        Intent intent = new Intent(context, VideoDetailActivity.class);
                        intent.putExtra("mediaID", String.valueOf(history.getId()));
                        intent.putExtra("name", history.getMediaName());
                        intent.putExtra("src", "history");
                        context.startActivity(intent);
                    }
                }
            }
        };

        // -------------------------------------------------------
        // adjustable padding
        private final int firstTitlePadding;
        private final int middleTitlePadding;
        private final int bottomTitlePadding;
        private final int itemSidePadding;
        private final int itemVerticalSpace;
        private final int lastItemBottomPadding;
        // -------------------------------------------------------

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused as is; its tag carries the ViewHolder, and
            // getItemViewType ensures it was built for the same row type.
            ViewHolder holder;
            HistoryRow row = rows.get(position);
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                // The item view comes from VideoItemHelper with itemClickListener attached; its
                // own tag is the VideoItemHolder array, which moves into the ViewHolder before the
                // ViewHolder takes over the tag.
                if (HistoryRow.TYPE_ITEMS == row.type) {
                    view = VideoItemHelper.createVideoItemView(context, itemClickListener);
                    holder.rowHolder = view.getTag();
                    view.setTag(holder);

                } else {
                    // HistoryRow.TYPE_TITLE == row.type
                    TitleHolder titleHolder = new TitleHolder();
                    view = View.inflate(context, R.layout.video_listview_title_item, null);
                    titleHolder.titleView = (TextView) view.findViewById(R.id.title_textview);
                    holder.titleHolder = titleHolder;

                    view.setTag(holder);
                }

            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            // Binding runs on every call, new or recycled, so each field that differs between
            // items or modes is set in both branches.
            if (HistoryRow.TYPE_ITEMS == row.type) {
                VideoItemHolder[] holders = (VideoItemHolder[]) holder.rowHolder;
                PlayHistoryInfo[] historylist = (PlayHistoryInfo[]) row.data;
                // Slots past the row's item count are made INVISIBLE rather than GONE, so they
                // still take up their space in a short row.
                for (int i = 0; i < holders.length; ++i) {
                    if (i < historylist.length) {
                        PlayHistoryInfo history = historylist[i];
                        VideoItemHelper.bindPlayHistory(restricted, holders[i], history);
                        if (editMode) {
                            holders[i].recentUpdateView.setVisibility(View.GONE);
                            holders[i].selectCheckBox.setVisibility(View.VISIBLE);

                            // Checkbox and poster mask are restored from selectedItems, since a
                            // recycled view may have shown another item's state.
                            boolean isChecked = selectedItems.contains(historylist[i]);
                            boolean posterClickable = !restricted
                                    || VideoItemHolder.hasAvailableSource(historylist[i]);
                            posterClickable = posterClickable && isChecked;
                            holders[i].posterMaskView.setEnabled(posterClickable);
                            holders[i].selectCheckBox.setChecked(isChecked);
                        } else {
                            holders[i].recentUpdateView.setVisibility(View.GONE);
                            holders[i].selectCheckBox.setVisibility(View.GONE);

                            boolean posterClickable = !restricted
                                    || VideoItemHolder.hasAvailableSource(historylist[i]);
                            holders[i].posterMaskView.setEnabled(posterClickable);
                        }

                        // Lets itemClickListener find the item behind a tapped slot.
                        holders[i].tag = historylist[i];

                        holders[i].nameView.setText(history.getMediaName());
                        holders[i].itemView.setVisibility(View.VISIBLE);
                        
                        // The poster loads through ImageLoader with a loading placeholder and
                        // VideoItemHelper's shared listener as callback.
                        ImageConfig.Builder request = ImageLoader.request(VideoHistoryActivity.this).load(history.getPosterUrl());
                        request.placeholderRes = R.drawable.video_cover_loading;
                        request.callback = VideoItemHelper.imageLoadListener;
                        request.into(holders[i].posterView);
                        
                    } else {
                        holders[i].itemView.setVisibility(View.INVISIBLE);
                    }
                }
                // The list's last row gets the closing background and its own bottom padding;
                // other item rows get the middle background and item spacing. Both are reset on
                // each bind because a recycled view may have been the last row before.
                if (getCount() - 1 == position) {
                    view.setBackgroundResource(R.drawable.card_break_3);
                    view.setPadding(itemSidePadding, 0, itemSidePadding, lastItemBottomPadding);
                } else {
                    view.setBackgroundResource(R.drawable.card_break_2);
                    view.setPadding(itemSidePadding, 0, itemSidePadding, itemVerticalSpace);
                }

            } else {
                TitleHolder titleHolder = (TitleHolder) holder.titleHolder;
                titleHolder.titleView.setText((String) row.data);

                // Only the first row uses the opening background and first-title padding; since
                // every section starts with a title, position 0 is always a title row.
                if (position == 0) {
                    view.setBackgroundResource(R.drawable.card_break_1);
                    view.setPadding(0, firstTitlePadding, 0, bottomTitlePadding);
                } else {
                    view.setBackgroundResource(R.drawable.card_break_2);
                    view.setPadding(0, middleTitlePadding, 0, bottomTitlePadding);
                }
            }

            return view;
        }

    }
}
