package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;
import android.widget.PopupWindow;


/**
 * Closes the popup given at creation through the static SettingsActivityV50.dismissWindow. No
 * activity instance is needed, so only the popup is held.
 */
final class SettingsPopupCloseListener implements View.OnClickListener {
   private final PopupWindow popup;

   private SettingsPopupCloseListener(PopupWindow popup) {
      this.popup = popup;
   }

   public static View.OnClickListener create(PopupWindow popup) {
      return new SettingsPopupCloseListener(popup);
   }

   private static View.OnClickListener createCopy(PopupWindow popup) {
      return new SettingsPopupCloseListener(popup);
   }

   @Override
   public void onClick(View view) {
      SettingsActivityV50.dismissWindow(this.popup);
   }
}
