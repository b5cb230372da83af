/*
 * Forwards a tap on a channel row's change-channel group to ChannelItemView.switchChannel. It
 * passes the row and the DisplayItem that create received, so the switch runs with that row's
 * context.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;


final class ChannelItemOpenListener implements View.OnClickListener {
  private final ChannelItemView owner;
  private final DisplayItem item;

  private ChannelItemOpenListener(ChannelItemView owner, DisplayItem item) {
    this.owner = owner;
    this.item = item;
  }

  public static View.OnClickListener create(ChannelItemView owner, DisplayItem item) {
    return new ChannelItemOpenListener(owner, item);
  }

  @Override
  public final void onClick(View view) {
    ChannelItemView.switchChannel(this.owner, this.item);
  }
}
