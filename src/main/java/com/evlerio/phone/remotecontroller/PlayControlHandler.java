/*
 * Parses a playback control packet and reports its result or message to the registered service
 * callback. The packet is a 3-byte prefix, a 7-byte PlayCtrlHeader and a body whose size the
 * header gives, and the header code picks how the body is parsed. Only codes 2 and 3 reach the
 * callback, through onRemoteKey and onMessage. A callback found dead is cleared in
 * RemoteControlClientThread so later handlers skip it.
 */
package com.evlerio.phone.remotecontroller;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.PacketQueue;
import com.evlerio.airkan.protocol.PlayCtrlData;
import com.evlerio.airkan.protocol.PlayCtrlHeader;
import com.evlerio.airkan.protocol.PlayCtrlIdList;
import com.evlerio.remotecontroller.packet.PlayCtrlPacket;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

public final class PlayControlHandler {
    private static String TAG = "PlayCtrlHdl";

    /**
     * Keeps enqueuing on the shared send queue, warning each time, until enqueue returns 0; it
     * then always returns 0.
     */
    private static int enqueueCommand(byte command, byte[] data) {
        PacketQueue packetQueue = RemoteControlClientThread.sendQueue;
        while (packetQueue.enqueue(command, data) != 0) {
            AirkanLog.logWarning(TAG, "add to queue failed, try again");
        }
        return 0;
    }

    /**
     * Returns the header code (1, 2 or 3) when the body was taken, else -1. A code-1 body whose
     * parseBody fails gives -1, as do an unknown code and a header length that is negative or
     * larger than the bytes present. The callback's outcome never changes ret.
     */
    public static int handlePlayControlPacket(byte[] data) {
        int ret = -1;
        PlayCtrlPacket packet = new PlayCtrlPacket();
        IRCServiceCallback callback = RemoteControlClientThread.callback;

        // a 3-byte frame prefix is followed by a 7-byte header and the body
        if (data == null || data.length < 3 + 7) {
            return ret;
        }
        byte[] buffer = new byte[7];
        System.arraycopy(data, 3, buffer, 0, 7);
        packet.header = new PlayCtrlHeader(buffer);

        int length = packet.header.length;
        // The body starts at offset 10; for a 15-byte packet a header length of 5 fits exactly,
        // while 6 would read past the end and is rejected, leaving ret at -1.
        if (length >= 0 && length <= data.length - 3 - 7) {
            switch (packet.header.code) {
                case 2:
                    ret = 2;
                    buffer = new byte[length];
                    System.arraycopy(data, 10, buffer, 0, length);
                    packet.payload = new PlayCtrlData();
                    packet.payload.parse(buffer);
                    break;
                case 1:
                    ret = 1;
                    buffer = new byte[length];
                    System.arraycopy(data, 10, buffer, 0, length);
                    packet.payload = new PlayCtrlData();
                    // Only the sign of parseBody's result matters: a negative value marks the
                    // packet as failed.
                    if (packet.payload.parseBody(buffer, false) >= 0) {
                        ret = 1;
                    } else {
                        ret = -1;
                    }
                    break;
                case 3:

                    ret = 3;
                    buffer = new byte[length];
                    System.arraycopy(data, 10, buffer, 0, length);
                    packet.payload = new PlayCtrlData();
                    packet.payload.parsePayload(buffer);
                    break;
                default:
                    ret = -1;
            }
        }

        if (ret >= 0) {
            switch (ret) {
                case 2:
                    int id = packet.header.id;
                    byte errcode = packet.payload.type;
                    String errmsg = packet.payload.content;
                    StringBuilder sb = new StringBuilder();
                    sb.append("id[").append(id).append("] errcode[");
                    sb.append(errcode).append("] msg:").append(errmsg);
                    // Maps the header id back to a command code; values of 0 or below mean the id
                    // is unknown, and no callback is made.
                    byte code = PlayCtrlIdList.getCodeById(id);
                    if (code > 0) {
                        if (callback != null) {
                            try {
                                // Passes the current session id with the command code, error code
                                // and message, so the id is 0 until SessionInfo.generateSessionId
                                // has run.
                                callback.onRemoteKey(SessionInfo.getSessionId(), code, errcode, errmsg);
                            } catch (DeadObjectException deadE) {
                                AirkanLog.logWarning(TAG, "sVideoServiceCallback dead:" + deadE.toString());
                                RemoteControlClientThread.callback = null;
                            } catch (RemoteException remoteException) {
                                remoteException.printStackTrace();
                            }
                        } else {
                            AirkanLog.logWarning(TAG, "callback is not available");
                        }
                    } else {
                        AirkanLog.logWarning(TAG, "id not found.");
                    }
                    break;
                case 3:
                    String message = packet.payload.payload;
                    if (callback != null) {
                        try {
                            callback.onMessage(message);
                        } catch (DeadObjectException deadE) {
                            AirkanLog.logWarning(TAG, "sVideoServiceCallback dead:" + deadE.toString());
                            RemoteControlClientThread.callback = null;
                        } catch (RemoteException remoteException) {
                            remoteException.printStackTrace();
                        }
                    } else {
                        AirkanLog.logWarning(TAG, "callback is not available");
                    }
                    break;

            }
        }
        return ret;
    }
}
