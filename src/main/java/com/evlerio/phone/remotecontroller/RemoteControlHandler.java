/*
 * Parses a key-event packet from the remote control connection and, for result packets, passes the
 * outcome to the registered service callback. It uses the same layout as the playback handler: a
 * 3-byte prefix, a 7-byte SendKeyHeader and a body of the length the header gives. Header code 1
 * carries key fields parsed by KeyEventData, and code 2 carries an error code byte plus optional
 * text. Only code 2 results reach onKeyEvent.
 */
package com.evlerio.phone.remotecontroller;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.PacketQueue;
import com.evlerio.remotecontroller.packet.KeyEventData;
import com.evlerio.remotecontroller.packet.SendKeyHeader;
import com.evlerio.remotecontroller.packet.SendKeyIdList;
import com.evlerio.remotecontroller.packet.SendKeyPacket;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

public final class RemoteControlHandler {
    private static String TAG = "RCHandler";

    private static int enqueuePacket(byte command, byte[] data) {
        PacketQueue packetQueue = RemoteControlClientThread.sendQueue;
        while (packetQueue.enqueue(command, data) != 0) {
            AirkanLog.logWarning(TAG, "add to queue failed, try again");
        }
        return 0;
    }

    /**
     * Returns 1 or 2 for a parsed body and -1 otherwise, including any header code other than 1 or
     * 2; a failed or missing callback does not change the result.
     */
    public static int handleRemoteControlPacket(byte[] data) {
        int ret = -1;
        SendKeyPacket packet = new SendKeyPacket();
        IRCServiceCallback callback = RemoteControlClientThread.callback;

        // a 3-byte frame prefix is followed by a 7-byte header and the body
        if (data == null || data.length < 3 + 7) {
            return ret;
        }
        byte[] buffer = new byte[7];
        System.arraycopy(data, 3, buffer, 0, 7);
        packet.header = new SendKeyHeader(buffer);

        int length = packet.header.length;
        // For a 12-byte packet the body may be at most 2 bytes; a negative length or anything
        // longer leaves ret at -1.
        if (length >= 0 && length <= data.length - 3 - 7) {
            switch (packet.header.code) {
                case 1:
                    ret = 1;
                    buffer = new byte[length];

                    System.arraycopy(data, 10, buffer, 0, length);

                    packet.keyData = new KeyEventData();
                    if (packet.keyData.parseFields(buffer) >= 0) {
                        ret = 1;
                    } else {
                        ret = -1;
                    }
                    break;
                case 2:
                    // A result body needs at least the error code byte; an empty one is rejected.
                    if (length < 1) {
                        ret = -1;
                        break;
                    }
                    ret = 2;
                    buffer = new byte[length];
                    System.arraycopy(data, 10, buffer, 0, length);
                    packet.keyData = new KeyEventData();
                    KeyEventData eventData = packet.keyData;
                    eventData.code = buffer[0];
                    if (length > 1) {
                        // the message text follows the error code byte
                        byte[] text = new byte[length - 1];
                        // For a body length of 4, byte 0 becomes the code and bytes 1..3 are
                        // decoded as text with the platform default charset; with length 1, text
                        // is not set here.
                        System.arraycopy(buffer, 1, text, 0, buffer.length - 1);
                        eventData.text = new String(text);
                    }
                    ret = 2;

                    break;
                default:
                    break;
            }
        }

        if (ret >= 0) {
            switch (ret) {
                case 2:
                    int id = packet.header.id;
                    byte errcode = packet.keyData.code;
                    String errmsg = packet.keyData.text;
                    StringBuilder sb = new StringBuilder();
                    sb.append("id[").append(id).append("] errcode[").append(errcode).append("] msg:").append(errmsg);

                    // An id with no known code (result 0 or below) is dropped without a log entry,
                    // unlike in the playback handler.
                    byte code = SendKeyIdList.findCodeById(id);
                    if (code > 0) {
                        if (callback != null) {
                            try {
                                callback.onKeyEvent(SessionInfo.getSessionId(), code, errcode, errmsg);
                            } catch (DeadObjectException deadE) {
                                AirkanLog.logWarning(TAG, "sVideoServiceCallback dead:" + deadE.toString());
                                // Clearing the shared callback stops later handlers from calling
                                // the dead binder.
                                RemoteControlClientThread.callback = null;
                            } catch (RemoteException remoteException) {
                                remoteException.printStackTrace();
                            }
                        } else {
                            AirkanLog.logWarning(TAG, "callback is not available");
                        }
                    }
                    break;
            }
        }
        return ret;
    }
}
