/*
 * Click listener bound to both a settings activity and a popup window. On click it hands the popup
 * to the activity's dismissAndFinishOk, so that method decides how the popup is closed and what
 * follows.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;
import android.widget.PopupWindow;


final class SettingsPopupActionListener implements View.OnClickListener {
   private final SettingsActivityV50 activity;
   private final PopupWindow popup;

   private SettingsPopupActionListener(SettingsActivityV50 activity, PopupWindow popup) {
      this.activity = activity;
      this.popup = popup;
   }

   public static View.OnClickListener create(SettingsActivityV50 activity, PopupWindow popup) {
      return new SettingsPopupActionListener(activity, popup);
   }

   private static View.OnClickListener createCopy(SettingsActivityV50 activity, PopupWindow popup) {
      return new SettingsPopupActionListener(activity, popup);
   }

   @Override
   public void onClick(View view) {
      // The popup comes from creation, not from the clicked view, so a button inside a different
      // window would still act on this popup.
      this.activity.dismissAndFinishOk(this.popup);
   }
}
