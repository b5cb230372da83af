/*
 * Forwards a tap on a bookable row's change-channel group to
 * BookableChannelItemView.switchChannel. It passes the row and the DisplayItem that create
 * received, so the switch uses that row's context and item.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;


final class BookableItemOpenListener implements View.OnClickListener {
  private final BookableChannelItemView owner;
  private final DisplayItem item;

  private BookableItemOpenListener(BookableChannelItemView owner, DisplayItem item) {
    this.owner = owner;
    this.item = item;
  }

  public static View.OnClickListener create(BookableChannelItemView owner, DisplayItem item) {
    return new BookableItemOpenListener(owner, item);
  }

  @Override
  public final void onClick(View view) {
    BookableChannelItemView.switchChannel(this.owner, this.item);
  }
}
