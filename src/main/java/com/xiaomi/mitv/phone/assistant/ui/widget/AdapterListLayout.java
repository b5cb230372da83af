/*
 * A vertical LinearLayout that lays out header views, then one child per adapter item, then footer
 * views. setAdapter clears all children and adds them again in that order. So the children match
 * the adapter only as of the last setAdapter call. The header and footer lists keep the order in
 * which views were added. Changing those lists does not touch the children until the next rebuild.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public final class AdapterListLayout extends LinearLayout {

	/**
	 * Null until setAdapter is called, and the rebuild loops call getCount on it, so it must be
	 * non-null by then.
	 */
	private BaseAdapter adapter;
	private List<View> headerViews = new ArrayList<View>();
	private List<View> footerViews = new ArrayList<View>();

	private AdapterListLayout(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public AdapterListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	// Re-adds header views, one view per adapter item, then footer views
	private void rebuildChildren() {
		// idx is the next insertion slot. With 2 headers and 3 items, the items land at 2..4 and
		// the footers start at 5.
		int idx = 0;

		removeAllViews();
		for (View view : headerViews) {
			addView(view, idx++);
		}

		for (int i = 0, count = adapter.getCount(); i < count; ++i) {
			addView(adapter.getView(i, null, null), idx++);
		}

		for (View view : footerViews) {
			addView(view, idx++);
		}
	}

	/**
	 * Removing the view first means adding it again moves it to the end instead of listing it
	 * twice.
	 */
	private void addHeaderView(View view) {
		headerViews.remove(view);
		headerViews.add(view);
	}

	private void addFooterView(View view) {
		footerViews.remove(view);
		footerViews.add(view);
	}

	/**
	 * Returns true only if the view was in the list. The displayed children stay as they are until
	 * the next rebuild.
	 */
	private boolean removeHeaderView(View view) {
		return headerViews.remove(view);
	}

	private boolean removeFooterView(View view) {
		return footerViews.remove(view);
	}

	public final BaseAdapter getAdpater() {
		return adapter;
	}

	public final void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// The old children, headers included, must be detached first, because Android refuses to
		// add a view that already has a parent.
		removeAllViews();

		int idx = 0;
		for (View view : headerViews) {
			addView(view, idx++);
		}

		for (int i = 0, count = this.adapter.getCount(); i < count; ++i) {
			// A null convertView and a null parent mean every item view is created fresh on each
			// rebuild, with no reuse.
			addView(this.adapter.getView(i, null, null), idx++);
		}

		for (View view : footerViews) {
			addView(view, idx++);
		}
	}
}
