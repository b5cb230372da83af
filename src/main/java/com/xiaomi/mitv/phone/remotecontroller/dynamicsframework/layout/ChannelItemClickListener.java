/*
 * Forwards a tap on a channel row's image mask to ChannelItemView.openItem, passing the row and
 * the DisplayItem that create received; both references stay fixed for the listener's life.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;


final class ChannelItemClickListener implements View.OnClickListener {
  private final ChannelItemView owner;
  private final DisplayItem item;

  private ChannelItemClickListener(ChannelItemView owner, DisplayItem item) {
    this.owner = owner;
    this.item = item;
  }

  public static View.OnClickListener create(ChannelItemView owner, DisplayItem item) {
    return new ChannelItemClickListener(owner, item);
  }

  @Override
  public final void onClick(View view) {
    ChannelItemView.openItem(this.owner, this.item);
  }
}
