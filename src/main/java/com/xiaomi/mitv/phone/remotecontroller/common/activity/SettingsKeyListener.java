package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;


final class SettingsKeyListener implements View.OnKeyListener {
   private final PopupWindow popup;

   private SettingsKeyListener(PopupWindow popup) {
      this.popup = popup;
   }

   public static View.OnKeyListener create(PopupWindow popup) {
      return new SettingsKeyListener(popup);
   }

   private static View.OnKeyListener createCopy(PopupWindow popup) {
      return new SettingsKeyListener(popup);
   }

   @Override
   public boolean onKey(View view, int keyCode, KeyEvent event) {
      // Returns whatever onBackKey decides, so the key event counts as consumed only when that
      // method returns true. The view argument is not used.
      return SettingsActivityV50.onBackKey(this.popup, keyCode, event);
   }
}
