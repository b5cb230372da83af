/*
 * Forwards a tap on a bookable row's image mask to BookableChannelItemView.openItem, passing the
 * row and the DisplayItem that create received. The private constructor makes create the only way
 * to build one.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;


final class BookableItemClickListener implements View.OnClickListener {
  private final BookableChannelItemView owner;
  private final DisplayItem item;

  private BookableItemClickListener(BookableChannelItemView owner, DisplayItem item) {
    this.owner = owner;
    this.item = item;
  }

  public static View.OnClickListener create(BookableChannelItemView owner, DisplayItem item) {
    return new BookableItemClickListener(owner, item);
  }

  @Override
  public final void onClick(View view) {
    BookableChannelItemView.openItem(this.owner, this.item);
  }
}
