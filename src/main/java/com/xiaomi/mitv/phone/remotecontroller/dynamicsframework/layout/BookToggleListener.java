/*
 * Forwards a tap to BookableChannelItemView.onBookClick with the row and the EPG event that create
 * received. Because the row and its listener share that event instance, the row books or cancels
 * the same programme it shows.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGEvent;


final class BookToggleListener implements View.OnClickListener {
  private final BookableChannelItemView owner;
  private final EPGEvent event;

  private BookToggleListener(BookableChannelItemView owner, EPGEvent event) {
    this.owner = owner;
    this.event = event;
  }

  public static View.OnClickListener create(BookableChannelItemView owner, EPGEvent event) {
    return new BookToggleListener(owner, event);
  }

  @Override
  public final void onClick(View view) {
    BookableChannelItemView.onBookClick(this.owner, this.event);
  }
}
