/*
 * Decodes one incoming video play-control packet and forwards some commands to the video service
 * callback held in AirkanClientThread.videoCallback. PlayCtrlPacket.parse does the decoding, and
 * its command number drives a switch. Some ids are only returned, others call the callback, and id
 * 9 also sends the callback's answer back through AirkanClientThread.sendQueue via
 * queueVideoPacket. Id 15, and id 6 when it carries code 1 with a non-zero type, resume the client
 * thread through AirkanClientService.resumeClientThread. A dead callback is cleared from the
 * shared field.
 */
package com.evlerio.airkan.phone;

import com.evlerio.remotecontroller.packet.RCHeader;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.PacketQueue;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelReverseRequest;
import com.evlerio.airkan.phone.aidl.IVideoServiceCallback;
import com.evlerio.airkan.protocol.PlayCtrlData;
import com.evlerio.airkan.protocol.PlayCtrlIdList;
import com.evlerio.airkan.protocol.PlayCtrlPacket;

/**
 * 
 * Handles the received play control packets and forwards them to the
 * video service callback.
 *
 */
public final class PlayCtrlHandler {

    private static String TAG = "PlayCtrlHdl";

    /**
     * parse the received video control packet and send the corresponding
     * command to upper layer callback.
     *
     * @param data
     *            video control packet data(include RCHeader)
     * @return return code
     *         >0      control id
     *         <0      code wrong
     */
    public static int dispatchVideoPacket(byte[] data) {
        // Stays -1 when parse reports failure with a negative id.
        int result = -1;
        PlayCtrlPacket packet = new PlayCtrlPacket();
        IVideoServiceCallback callback = AirkanClientThread.videoCallback;

        // parse returns the command number, or a negative value on failure. The header and
        // playCtrlData fields read below are filled by this call.
        int controlId = packet.parse(data);
        if (controlId >= 0) {
            // Ids 1 to 5, 7 and 10 are only returned. Ids not listed here, such as 11 to 14, give
            // -1.
            switch ((byte) controlId) {
            case 1:
                result = 1;
                break;

            case 2:
                result = 2;
                break;

            case 3:
                result = 3;
                break;

            case 4:
                result = 4;
                break;

            case 5:
                result = 5;
                break;

            case 6:
                int resultId = packet.header.id;
                PlayCtrlData projData = packet.playCtrlData;
                byte type = projData.type;
                String notify = projData.content;

                // debug text, not logged
                new StringBuilder("id[").append(resultId).append("] errcode[").append(type).append("] msg:")
                        .append(notify);
                // Code 1 with a non-zero type resumes the client thread before the callback runs.
                // A non-positive code skips both and only logs a warning. The result is 6 either
                // way.
                byte code = PlayCtrlIdList.getCodeById(resultId);
                if (code > 0) {
                    if (1 == code && 0 != type) {
                        AirkanClientService.resumeClientThread();
                    }
                    if (callback != null) {
                        try {
                            // DeadObjectException must come before its superclass RemoteException.
                            // It clears the shared callback so later packets see none.
                            callback.onResult(AppData.getSessionId(), code, type, notify);
                        } catch (DeadObjectException de) {
                            AirkanLog.logWarning(TAG, "sVideoServiceCallback dead:" + de.toString());
                            AirkanClientThread.videoCallback = null;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AirkanLog.logWarning(TAG, "callback is not available");
                    }
                } else {
                    AirkanLog.logWarning(TAG, "id not found.");
                }
                result = 6;
                break;

            case 7:
                result = 7;
                break;

            case 8:
                result = 8;
                ParcelQueryData queryData = packet.playCtrlData.queryData;

                if (callback != null) {
                    try {
                        callback.onQueryData(AppData.getSessionId(), queryData);
                    } catch (DeadObjectException de) {
                        AirkanLog.logWarning(TAG, "sVideoServiceCallback dead:" + de.toString());
                        AirkanClientThread.videoCallback = null;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    AirkanLog.logWarning(TAG, "callback is not available");
                }
                break;

            case 9:
                result = 9;
                ParcelReverseRequest videoRequest = packet.playCtrlData.reverseRequest;

                if (callback != null) {
                    try {
                        // The callback's int answer goes back under the same header id, packed as
                        // PlayCtrlData(ret, 0) with type 10. It is queued only when packWithId
                        // returns 0, and not at all if the callback throws.
                        int ret = callback.onReverseRequest(videoRequest);

                        // queue the request return packet
                        int reqId = packet.header.id;
                        PlayCtrlData requestPacket = new PlayCtrlData(ret, (byte) 0);
                        int returncode = packet.packWithId(reqId, requestPacket, (byte) 10);
                        if (returncode == 0) {
                            PlayCtrlHandler.queueVideoPacket(packet.data);
                        }
                    } catch (DeadObjectException de) {
                        AirkanLog.logWarning(TAG, "sVideoServiceCallback dead:" + de.toString());
                        AirkanClientThread.videoCallback = null;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    AirkanLog.logWarning(TAG, "callback is not available");
                }
                break;

            case 10:
                result = 10;
                break;

            case 15:
                result = 15;
                String msg = packet.playCtrlData.payload;

                // Resumes the client thread first, whether or not a callback is set or succeeds.
                AirkanClientService.resumeClientThread();
                if (callback != null) {
                    try {
                        callback.onRemoteError(msg);
                    } catch (DeadObjectException de) {
                        AirkanLog.logWarning(TAG, "sVideoServiceCallback dead:" + de.toString());
                        AirkanClientThread.videoCallback = null;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    AirkanLog.logWarning(TAG, "callback is not available");
                }
                break;

            default:
                result = -1;
                break;
            }
        }

        return result;
    }

    /**
     * queue the useful video commands.
     * putting this command into a queue and wait for corresponding processing thread to send it
     * @param data data to be queued.
     * @return result code
     */
    static private int queueVideoPacket(byte[] data) {
        PacketQueue queue = AirkanClientThread.sendQueue;

        // Queue type 3. An enqueue return of 0 means the packet was accepted; any other value
        // retries immediately without limit.
        while (queue.enqueue((byte) 3, data) != 0) {
            AirkanLog.logWarning(TAG, "add to queue failed, try again");
        }
        return 0;
    }
}
