/*
 * Forwards any dismissal of the update popup to the current UpdateListener's onDismiss while that
 * listener is still reachable.
 */
package com.xiaomi.mitv.phone.remotecontroller.upgrade;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
  /**
   * A single stateless instance is shared. It reads listenerRef at dismiss time, so it targets
   * whatever listener the latest checkForUpdate stored.
   */
  private static final PopupDismissListener INSTANCE = new PopupDismissListener();

  private PopupDismissListener() {
  }

  public static PopupWindow.OnDismissListener getInstance() {
    return INSTANCE;
  }

  @Override
  public void onDismiss() {
    if (UpdateChecker.listenerRef != null && UpdateChecker.listenerRef.get() != null) {
      UpdateChecker.listenerRef.get().onDismiss();
    }
  }
}
