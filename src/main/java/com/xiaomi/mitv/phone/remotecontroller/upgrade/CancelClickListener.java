/*
 * Closes the update popup when its cancel button is pressed.
 */
package com.xiaomi.mitv.phone.remotecontroller.upgrade;

import android.view.View;
import android.widget.PopupWindow;

final class CancelClickListener implements View.OnClickListener {
  private final PopupWindow popupWindow;

  private CancelClickListener(PopupWindow popupWindow) {
    this.popupWindow = popupWindow;
  }

  public static View.OnClickListener create(PopupWindow popupWindow) {
    return new CancelClickListener(popupWindow);
  }

  @Override
  public void onClick(View v) {
    // dismiss() also fires the PopupDismissListener that createUpdatePopup attached, and that
    // listener forwards to UpdateListener.onDismiss.
    popupWindow.dismiss();
    if (UpdateChecker.listenerRef != null && UpdateChecker.listenerRef.get() != null) {
      UpdateChecker.listenerRef.get();
    }
  }
}
