/*
 * Decodes an infrared data packet after its three-byte prefix and rebroadcasts the decoded IR
 * string as the data extra of a SEND_IR intent through the given context.
 */
package com.evlerio.phone.remotecontroller;

import android.content.Context;
import android.content.Intent;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.remotecontroller.packet.RCIrData;
import com.evlerio.remotecontroller.packet.RCIrPacket;

public final class IrControlHandler {
    private static String TAG = "RCInputCtrlHandler";

    /**
     * Returns 0 once the broadcast is sent and -1 when the packet is null, shorter than 3 bytes or
     * fails to decode; no broadcast happens on -1.
     */
    public static int handleIrControlPacket(byte[] data, Context context) {
        int ret = -1;
        RCIrPacket packet = new RCIrPacket();

        if (data != null && data.length >= 3) {
            byte[] buffer;
            int ctrlSize = data.length - 3;
            buffer = new byte[ctrlSize];
            System.arraycopy(data, 3, buffer, 0, ctrlSize);
            packet.irData = new RCIrData();
            if (packet.irData.decode(buffer) < 0) {
                AirkanLog.logError("RCInputCtrlPacket", "Parse Ir data failed.");
            } else {
                ret = 0;
            }
        } else {
            AirkanLog.logWarning("RCInputCtrlPacket", "Invalid packet");
            ret = -1;
        }

        if (ret < 0) {
            AirkanLog.logError(TAG, "Parse RC input control packet error.");
        } else {
            String irData = packet.irData.irData;
            // sendBroadcast returns without waiting for receivers, so ret reports only that the
            // packet decoded.
            Intent intent = new Intent("com.evlerio.airkan.remotecontroller.SEND_IR");
            intent.putExtra("data", irData);
            context.sendBroadcast(intent);
            ret = 0;
        }
        return ret;
    }
}
