/*
 * Base adapter that owns its own item list. setItems replaces the contents and appendItems adds to
 * them, and each notifies observers so bound views redraw. Subclasses supply getView and read rows
 * through getItem.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

  private final Context context;

  public BaseListAdapter(Context context) {
    this.context = context;
  }

  public final Context getContext2() {
    return context;
  }

  private List<T> items = new ArrayList<T>();

  /**
   * Copies the elements into the internal list rather than keeping the caller's list. A null or
   * empty argument clears the list and still notifies.
   */
  public final void setItems(List<T> items) {
    this.items.clear();
    if (items != null && items.size() > 0) {
      this.items.addAll(items);
    }
    notifyDataSetChanged();
  }

  public final void setItems(T[] items) {
    this.items.clear();
    if (items != null && items.length > 0) {
      for (T item : items) {
        this.items.add(item);
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Returns the live internal list, so changing it directly skips notifyDataSetChanged.
   */
  public final List<T> getItems() {
    return items;
  }

  /**
   * Notifies only when something was added; null or empty input does nothing.
   */
  public final void appendItems(List<T> items) {
    if (items != null && items.size() > 0) {
      this.items.addAll(items);
      notifyDataSetChanged();
    }
  }

  private void appendItems(T[] items) {
    if (items != null && items.length > 0) {
      for (T item : items) {
        this.items.add(item);
      }
      notifyDataSetChanged();
    }
  }

  private void clearItems() {
    this.items.clear();
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public T getItem(int position) {
    // An out-of-range position returns null instead of throwing.
    if (position >= 0 && position < getCount()) {
      return items.get(position);
    }

    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public boolean isEmpty() {
    return items.isEmpty();
  }
}
