/*
 * Shows search suggestion strings, colors the first occurrence of the typed keyword in each, and
 * styles the rows as one card. The keyword, the list and the resolved color and paddings are fixed
 * when the adapter is built. getView reads the list by position, reuses each row's holder through
 * its tag, and picks the background, padding and divider from the row's place in the list.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

import java.util.List;

/**
 * The Class SearchSuggestAdapter.
 */
public final class  SearchSuggestAdapter extends BaseAdapter {
	/** The context. */
	private Context context;

	/** The suggestions. */
	private List<String> suggestions;

	/** The keyword. */
	private String keyword;

	/**
	 * Resolved once from resources, so each bind only wraps it in a new span.
	 */
	private int highlightColor;
	/**
	 * These paddings are applied only at the ends of the list: top padding on the first row, and
	 * bottom padding plus one pixel on the last row.
	 */
	private final int firstTopPadding;
	private final int lastBottomPadding;

	/**
	 * Instantiates a new search suggest adapter.
	 * 
	 * @param context
	 *            the context
	 * @param keyword
	 *            the keyword
	 * @param suggests
	 *            the suggests
	 */
	public SearchSuggestAdapter(Context context, String keyword, List<String> suggests) {
		this.context = context;
		this.keyword = keyword;
		this.suggestions = suggests;
		highlightColor = context.getResources().getColor(R.color.text_color_focus);
		firstTopPadding = (int) context.getResources().getDimension(R.dimen.search_page_key_item_first_top_padding);
		lastBottomPadding = (int) context.getResources().getDimension(R.dimen.search_page_key_item_last_bottom_padding);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return suggestions.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return suggestions.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String suggest = suggestions.get(position);
		SuggestViewHolder holder = null;
		if (convertView == null) {
			holder = new SuggestViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_page_suggest_key_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.suggest_key_item_textview);
			holder.divider = convertView.findViewById(R.id.suggest_key_item_divider);
			convertView.setTag(holder);
		} else {
			holder = (SuggestViewHolder) convertView.getTag();
		}

		CharSequence title = suggest;
		if (title != null) {
			// Only the first occurrence is colored. For keyword "ab" in "xabab" the span runs from
			// index 1 up to 3. SPAN_EXCLUSIVE_INCLUSIVE also colors text later inserted at the
			// span's end.
			if (suggest.contains(keyword)) {
				int startIndex = suggest.indexOf(keyword);
				int endIndex = startIndex + keyword.length();
				SpannableStringBuilder style = new SpannableStringBuilder(title);
				style.setSpan(new ForegroundColorSpan(highlightColor), startIndex, endIndex,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				title = style;
			}
		}
		holder.textView.setText(title);

		// A single row is both first and last, so it is tested first and gets the full card with
		// both paddings. Every branch sets divider visibility and padding again, because a
		// recycled row may carry values from another position.
		if (1 == getCount()) {
			holder.divider.setVisibility(View.INVISIBLE);
			convertView.setBackgroundResource(R.drawable.card);
			convertView.setPadding(0, firstTopPadding, 0, 1 + lastBottomPadding);// 边框
		} else if (position == 0) {
			holder.divider.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.card_break_1);
			convertView.setPadding(0, firstTopPadding, 0, 0);
		} else if (getCount() - 1 == position) {
			holder.divider.setVisibility(View.INVISIBLE);
			convertView.setBackgroundResource(R.drawable.card_break_3);
			convertView.setPadding(0, 0, 0, 1 + lastBottomPadding); // 边框
		} else {
			holder.divider.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.card_break_2);
			convertView.setPadding(0, 0, 0, 0);
		}

		return convertView;
	}

	/**
	 * The Class SuggestViewHolder.
	 */
	public final class SuggestViewHolder {

		/** The text view. */
		public TextView textView;

		/** The divider. */
		public View divider;
	}

}
