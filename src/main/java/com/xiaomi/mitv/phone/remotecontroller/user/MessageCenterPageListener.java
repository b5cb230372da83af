/*
 * Forwards each page selection from a PagerBaseTitle to the MessageCenterActivity given at
 * construction, which then switches to the chosen page index through its selectPage method.
 */
package com.xiaomi.mitv.phone.remotecontroller.user;

import com.evlerio.phone.remotecontroller.widget.PagerBaseTitle;

final class MessageCenterPageListener implements PagerBaseTitle.OnPageChangeListener {

  private final MessageCenterActivity activity;

  MessageCenterPageListener(MessageCenterActivity activity) {
    this.activity = activity;
  }

  private static PagerBaseTitle.OnPageChangeListener create(MessageCenterActivity activity) {
    return new MessageCenterPageListener(activity);
  }

  @Override
  public void onPageSelected(int selectedPage) {
    activity.selectPage(selectedPage);
  }
}
