/*
 * Walks the manager's pendingDevices and requests IR data for the first matched remote still
 * lacking it, skipping types 10000 and 10001. At most one request is started per run. A successful
 * reply copies the IR data and name onto the pending remote and posts message 90011 to the
 * manager's handler, while a failed reply posts nothing. When no remote needs data, message 90010
 * is posted instead.
 */
package com.xiaomi.mitv.phone.remotecontroller.common;

import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;

final class ProgramFetchRunnable implements Runnable {

  private final DeviceModelManager owner;

  private ProgramFetchRunnable(DeviceModelManager owner) {
    this.owner = owner;
  }

  public static Runnable create(DeviceModelManager owner) {
    return new ProgramFetchRunnable(owner);
  }

  @Override
  public final void run() {
    DeviceModelManager manager = owner;
    if (manager.pendingDevices != null) {
      int i;
      for (i = 0; i < manager.pendingDevices.size(); i++) {
        final com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice remote = manager.pendingDevices.get(i);
        if (remote.device instanceof MatchRecord) {
          final MatchRecord record = (MatchRecord)remote.device;
          if (record.getIrData() == null && record.getType() != 10001 && record.getType() != 10000) {
            // Fetch the IR data of the first record still missing it; the callback fills it in
            IRManager2.sendRemoteCode(record.getVendorId(), record.getType(), record.getBrandId(), record.getBrandName(), record.getMatchId(), (success, result) -> {
              if (success) {
                MatchRecord match = (MatchRecord) result.device;
                record.setIrData(match.getIrData());
                remote.name = result.name;
                remote.device = record;
                DeviceModelManager.SingletonHolder.getInstance().mHandler.sendEmptyMessage(90011);
              }
            });
            break;
          }
        }
      }
      // The break leaves i below the size, so 90010 is sent only when the loop runs to the end.
      // With three remotes that all hold IR data, i ends at 3 and the message is sent. An empty
      // list sends it at once, and a null list sends nothing.
      if (i >= manager.pendingDevices.size()) {
        DeviceModelManager.SingletonHolder.getInstance().mHandler.sendEmptyMessage(90010);
      }
      return;
    }
  }
}
