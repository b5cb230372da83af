/*
 * Parses incoming version packets and reports a status error through the remote-control service
 * callback when a parsed resolution is not 1. The code byte sits at offset 3, and everything after
 * it is the payload given to VersionData for parsing. Only resolution packets are acted on; info
 * packets are parsed but yield the same -1 as failures.
 */
package com.evlerio.phone.remotecontroller;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.PacketQueue;
import com.evlerio.airkan.protocol.VersionData;
import com.evlerio.remotecontroller.packet.VersionPacket;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

public final class VersionHandler {

    private static String TAG = "VersionHandler";

    /**
     * Loops until the shared send queue accepts the packet with 0, logging each refusal, so it
     * keeps retrying while the queue refuses and can only return 0.
     */
    private static int sendWithRetry(byte packetType, byte[] data) {
        PacketQueue output = RemoteControlClientThread.sendQueue;
        while (0 != output.enqueue(packetType, data)) {
            AirkanLog.logWarning(TAG, "add to queue failed, try again");
        }
        return 0;
    }

    public static int handleVersionPacket(byte[] data) {
        VersionPacket packet = new VersionPacket();
        int result = -1;
        int handled = -1;

        // At least 4 bytes are needed to reach the code byte; null or shorter input gives -1.
        if (data != null && data.length > 3) {
            byte[] code = new byte[1];
            System.arraycopy(data, 3, code, 0, code.length);
            // The payload is everything after the code byte, e.g. a 10-byte array leaves 6 bytes
            // starting at offset 4.
            int len = data.length - 3 - code.length;
            byte[] packetBytes;

            switch(code[0]) {
                case 1:
                    packetBytes = new byte[len];
                    System.arraycopy(data, 4, packetBytes, 0, packetBytes.length);
                    packet.payload = new VersionData();
                    if (packet.payload.parseInfo(packetBytes) < 0) {
                        result = -1;
                    } else {
                        result = 1;
                    }
                    break;
                case 2:
                    packetBytes = new byte[len];
                    System.arraycopy(data, 4, packetBytes, 0, packetBytes.length);
                    packet.payload = new VersionData();
                    if (packet.payload.parseResolution(packetBytes) < 0) {
                        result = -1;
                    } else {
                        result = 2;
                    }
                    break;
                default:
                    AirkanLog.logError(packet.tag, "invalid code");
                    result = -1;
            }
        } else {

            AirkanLog.logWarning(packet.tag, "invalid packet");
            result = -1;
        }

        // Only a parsed resolution (code 2) yields 2; info packets, unknown codes and parse
        // failures return -1.
        switch((byte)result) {
            case 2:
                VersionData pl = packet.payload;
                new StringBuilder("version:0x").append(Integer.toHexString(pl.info.versionNumber))
                        .append(" response:").append(pl.resolution);
                // Any resolution other than 1 is reported to the service callback as a version
                // error.
                if (1 != pl.resolution) {
                    AirkanLog.logWarning(TAG, "version not supported");
                    reportVersionError();
                }
                handled = 2;
                break;
        }
        return handled;
    }

    private static void reportVersionError() {
        IRCServiceCallback callback = RemoteControlClientThread.callback;
        if (callback != null) {
            try {
                // Sends onStatus(0, -1) to the service callback; a dead remote object is only
                // logged.
                callback.onStatus(0, -1);
            } catch (DeadObjectException e) {
                AirkanLog.logWarning(TAG, "sVideoServiceCallback dead:" + e.toString());
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                new StringBuilder("service callback error.").append(e.toString());
                e.printStackTrace();
            }
        }
    }
}
