/*
 * Reports by toast whether a home-screen shortcut named shortcutName exists. When it exists, the
 * region is mainland China and the device's type is 1, 2 or 5, it also adds a program-list
 * shortcut that opens HoriWidgetMainActivityV2. For types 2 and 5 it then makes that device the
 * selected one.
 */
package com.xiaomi.mitv.phone.remotecontroller.common;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;

import miui.util.ShortcutUtils;

final class CreateShortcutRunnable implements Runnable {

  private final String shortcutName;
  private final Context context;
  private final com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice channelItem;

  private CreateShortcutRunnable(String shortcutName,Context context,com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice device) {
    this.shortcutName = shortcutName;
    this.context = context;
    this.channelItem = device;
  }

  public static Runnable create(String shortcutName,Context context,com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice device) {
    return new CreateShortcutRunnable(shortcutName, context, device);
  }

  @Override
  public final void run() {
    com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice device = channelItem;
    if (ShortcutUtils.isShortCutExist(shortcutName)) {
      Toast.makeText(context, R.string.create_shortcut_done, Toast.LENGTH_SHORT).show();
      // A null device, or one without a device record, skips the extra shortcut, and only the
      // success toast is shown.
      if (AppConfig.isMainlandChinaRegion() && device != null && device.device != null && (device.device.getType() == 2 || device.device.getType() == 5 || device.device.getType() == 1)) {
        Intent intent = new Intent(context, HoriWidgetMainActivityV2.class);
        intent.putExtra("call_from", "shortcut");
        // The program shortcut is tagged as launched from a shortcut and carries an empty channel
        // list extra.
        intent.putExtra("channel_list", "");
        ShortcutUtils.createShortcut(context, context.getString(R.string.tv_program_shortcut_name), R.drawable.ic_ch_list_faster, intent);
        if (device.device.getType() == 2 || device.device.getType() == 5) {
          DeviceModelManager.SingletonHolder.getInstance().selectDeviceById(device.remoteId);
        }
      }
    } else {
      // A missing shortcut gets the longer failure toast and nothing else.
      Toast.makeText(context, R.string.create_shortcut_failed, Toast.LENGTH_LONG).show();
    }
  }
}
