/*
 * Lists topic names, narrowed to those containing a keyword, and reports a tapped name to a
 * selection callback. filter rebuilds the filtered list from items and keyword, then notifies the
 * view. getCount, getItem and getView all read that filtered list, and the row click listener maps
 * the clicked view's position tag back through getItem.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

import java.util.ArrayList;

/**
 * 专辑列表Adapter
 *
 */
public final class TopicListAdapter extends BaseAdapter {
	/** 专辑选择回调 */
	public interface OnTopicSelectedListener {
		void onSelect(String topic);
	}

	private Activity activity;
	/** 专辑选择回调 */
	private OnTopicSelectedListener callback;

	public ArrayList<String> items;

	private ArrayList<String> filteredItems;

	public String keyword;

	/**
	 * One listener serves all rows. It reads the position that getView stored on the content group
	 * and looks it up in the filtered list, so the name passed on matches what is displayed. For
	 * an out-of-range position getItem gives null, and the callback receives that null.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = (Integer) (view.getTag());
			String item = (String) getItem(position);
			if (callback != null) {
				callback.onSelect(item);
			}
		}
	};

	public TopicListAdapter(Activity activity, OnTopicSelectedListener topicSelectedCallback) {
		this.activity = activity;
		this.callback = topicSelectedCallback;
		items = new ArrayList<String>();
		filteredItems = new ArrayList<String>();
	}

	private void setKeyword(String keyword) {
		this.keyword = keyword;
		filter();
	}

	private void setItems(ArrayList<String> items) {
		this.items = items;

		// update the filter
		filter();
	}

	public void filter() {
		// A null or empty keyword makes the filtered list the same list object as items, not a
		// copy.
		if (keyword == null || keyword.length() == 0) {
			filteredItems = items;
		} else {
			// filter by keyword
			filteredItems = new ArrayList<String>();
			// Matching is a case-sensitive substring test that keeps the order of items.
			for (String item : items) {
				if (item.contains(keyword)) {
					filteredItems.add(item);
				}
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredItems != null && filteredItems.size() > position ? filteredItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView != null) {
			view = convertView;
		} else {
			view = View.inflate(activity, R.layout.topic_list_item, null);
		}

		TextView itemName = (TextView) view.findViewById(R.id.item_name);

		View contentGroup = view.findViewById(R.id.content_group);
		// The position is written on every bind because recycled views move between positions.
		contentGroup.setTag(position);
		contentGroup.setOnClickListener(itemClickListener);

		String originalText = filteredItems.get(position);

		SpannableString s = new SpannableString(originalText);
		// The color span covers only the first occurrence of the keyword.
		if (keyword != null && keyword.length() > 0) {
			int start = originalText.indexOf(keyword);
			int end = start + keyword.length();
			int color = Color.parseColor("#038bf4");
			s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		itemName.setText(s);

		return view;
	}
}
