/*
 * Lists the user's booked EPG programs, one row per program name. Each time the screen resumes it
 * removes already-started events from the shared EPGBookManager table, shows or hides an
 * empty-state view, and passes the remaining table to the adapter. The adapter merges events whose
 * names match ignoring case into one row. Each row keeps the first event met in the table's key
 * order plus a count of merged events. Tapping a row opens EPGProgramBookActivity for that row's
 * event.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.EPGBookManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGEvent;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EPGMyBookingsActivity extends LoadingActivity {

	private ListView listView;
	private BookingAdapter adapter;
	private LinearLayout noBookDataView;
	/**
	 * Extra key that is put as true into the Intent that opens the booking detail screen.
	 */
	public static final String USER_CENTER_BOOKING_KEY = "user_center_booking";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_booking_program_activity);
		setTitle(R.string.my_appointment);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new BookingAdapter(this);
		listView.setAdapter(adapter);
		listView.setDivider(null);
	    // The click handler goes through the adapter, so the position maps to the merged row list,
	    // not to the raw booked-event table.
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            adapter.openBookingDetail(position);
	        }
	    });
		noBookDataView = (LinearLayout) findViewById(R.id.no_book_data_view);
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Remove bookings whose start time has already passed
		EPGBookManager bookManager = EPGBookManager.getInstance();
		long currentTimeMillis = System.currentTimeMillis();
		// Removal uses the iterator, not the map, so the singleton's bookedEvents map itself is
		// changed without breaking iteration.
		Iterator<Map.Entry<Long, EPGEvent>> iterator = bookManager.bookedEvents.entrySet().iterator();
		while (iterator.hasNext()) {
			// startTime is scaled by 1000 to compare with milliseconds. For example, 1,700,000,000
			// becomes 1,700,000,000,000 ms, and the event is dropped once the clock reaches that
			// value.
			if (iterator.next().getValue().startTime * 1000L <= currentTimeMillis) {
				iterator.remove();
			}
		}
		// The table is read again after pruning, so both the empty-state check and the adapter see
		// only future events.
		TreeMap<Long, EPGEvent > bookTable = EPGBookManager.getInstance().bookedEvents;
		if (bookTable.size() != 0) {
			noBookDataView.setVisibility(View.GONE);
		} else {
			noBookDataView.setVisibility(View.VISIBLE);
		}
		adapter.updateEvents(bookTable);
	}

	@Override
	public void onLoadingClick() {

	}

	@Override
	public void onLoadFailClick() {

	}


	 //预约的节目列表
	public final class BookingAdapter extends BaseAdapter {

		Context context;
		List<EPGEvent> events = new ArrayList<>();
		TreeMap<Long, EPGEvent > eventsByTime = new TreeMap<>();
		int[] counts;

		public BookingAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public Object getItem(int position) {
			return events.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 打开预约详情页面
		 * @param position
		 */
		private void openBookingDetail(int position) {
			EPGEvent event = events.get(position);
			Intent intent = new Intent(context, EPGProgramBookActivity.class);
			intent.putExtra("PROGRAM_ID", event.program);
			intent.putExtra("PROGRAM_NAME", event.name);
			intent.putExtra("CHANNEL_NUMBER", event.number);
			intent.putExtra("PROGRAM_POSTER", event.poster);
			intent.putExtra(USER_CENTER_BOOKING_KEY, true);
			startActivity(intent);
		}

		/**
		 * Keeps a reference to the given map and rebuilds the row list from it. An empty map
		 * clears the rows and returns early, leaving counts unchanged.
		 */
		private void updateEvents(TreeMap<Long, EPGEvent> newEvents) {
			eventsByTime = newEvents;
			events.clear();
			if (eventsByTime.size() == 0) {
				notifyDataSetChanged();
				return ;
			}
			// merge items in same name
			int index;
			// Sized to the number of entries because there can never be more rows than entries.
			// Slots past the last row stay zero.
			counts = new int[eventsByTime.size()];
			for (Map.Entry<Long, EPGEvent> evnt : eventsByTime.entrySet()) {
				EPGEvent event = evnt.getValue();
				index = 0;
				boolean merged = false;
				// Linear scan of existing rows. If no name matches, index ends equal to
				// events.size(), which is the slot the new row takes. For example, names "A", "a",
				// "B" give rows [A, B] and counts [2, 1, 0].
				for (; index < events.size(); index++) {
					if (events.get(index).name.equalsIgnoreCase(event.name)) {
						merged = true;
						break;
					}
				}
				// new name goes at the end of the list
				if (!merged)
					events.add(event);
				// update count
				counts[index]++;
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookingViewHolder holder;
			if (convertView == null) {
				holder = new BookingViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.epg_my_booking_list_item_view, null);
				holder.poster = (ImageView) convertView.findViewById(R.id.poster);
				holder.eventName = (TextView) convertView.findViewById(R.id.book_event_name);
				holder.bookCount = (TextView) convertView.findViewById(R.id.book_count);
				holder.gotoDetailButton = (ImageView) convertView.findViewById(R.id.btn_goto_booking_detail);
				convertView.setTag(holder);
			} else {
				holder = (BookingViewHolder) convertView.getTag();
			}
			EPGEvent event = events.get(position);
			if (event == null)
				return null;
			if (holder.poster != null) {
			    // Loads the poster with the outer activity's base context and shows the
			    // placeholder drawable until the image arrives.
			    ImageConfig.Builder builder = ImageLoader.request(getBaseContext()).load(event.poster);
			    builder.placeholderRes = R.drawable.pic_poster_defalt;
			    builder.into(holder.poster);
			}
			holder.eventName.setText(event.name);
			// counts uses the same indexing as events, so position picks the merged total for this
			// row.
			holder.bookCount.setText(context.getResources().getString(R.string.epg_book_count, counts[position]));
			return convertView;
		}

	}

	public final class BookingViewHolder {
		ImageView poster;
		ImageView gotoDetailButton;
		TextView eventName;
		TextView bookCount;
	}
}
