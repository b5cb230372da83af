/*
 * Decodes an input-method control packet received by the remote control client and forwards its
 * type and text to the registered service callback. The first three bytes of the packet are
 * skipped and the rest is handed to RCInputCtrlData.decode. Only types 1 to 7 are passed on, and a
 * callback that has died is cleared from RemoteControlClientThread so later handlers see it as
 * missing.
 */
package com.evlerio.phone.remotecontroller;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.remotecontroller.packet.RCInputCtrlData;
import com.evlerio.remotecontroller.packet.RCInputCtrlPacket;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

public final class ImeControlHandler {
    private static String TAG = "RCInputCtrlHandler";

    /**
     * Returns 0 when the event reached the callback and -1 for a short or undecodable packet, a
     * type outside 1..7, a missing callback or a failed remote call.
     */
    public static int handleImeControlPacket(byte[] data) {
        int ret = -1;
        RCInputCtrlPacket packet = new RCInputCtrlPacket();

        if (data != null && data.length >= 3) {
            byte[] buffer;
            // A packet of exactly 3 bytes yields an empty buffer, which is still handed to decode;
            // a 10-byte packet yields 7 bytes of control data.
            int ctrlSize = data.length - 3;
            buffer = new byte[ctrlSize];

            System.arraycopy(data, 3, buffer, 0, ctrlSize);

            packet.control = new RCInputCtrlData();
            if (packet.control.decode(buffer) < 0) {
                AirkanLog.logError("RCInputCtrlPacket", "Parse IME control data failed.");
            } else {
                // Each accepted type sets ret to its own value only to mark success; below, that
                // value is replaced by 0 or -1.
                switch (packet.control.type) {
                    case 1:
                        ret = 1;
                        break;

                    case 2:
                        ret = 2;
                        break;

                    case 3:
                        ret = 3;
                        break;
                    case 4:
                        ret = 4;
                        break;

                    case 5:
                        ret = 5;
                        break;

                    case 6:
                        ret = 6;
                        break;

                    case 7:
                        ret = 7;
                        break;

                    default:
                        AirkanLog.logError("RCInputCtrlPacket", "Invalid IME control type");
                        ret = -1;
                        break;
                }

            }

        } else {
            AirkanLog.logWarning("RCInputCtrlPacket", "Invalid packet");
            ret = -1;
        }

        if (ret < 0) {
            AirkanLog.logError(TAG, "Parse RC input control packet error.");
        } else {
            RCInputCtrlData control = packet.control;

            IRCServiceCallback callback = RemoteControlClientThread.callback;
            if (callback == null) {
                AirkanLog.logWarning(TAG, "No IME control callback registered.");
                ret = -1;
            } else {
                try {
                    callback.onEvent(control.type, control.text);
                    ret = 0;
                } catch (DeadObjectException e) {
                    AirkanLog.logWarning(TAG, "sVideoServiceCallback dead:" + e.toString());
                    // Clearing the shared field makes every handler that reads it afterwards
                    // report no callback instead of calling a dead binder.
                    RemoteControlClientThread.callback = null;
                    ret = -1;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    ret = -1;
                }
            }
        }
        return ret;
    }
}
