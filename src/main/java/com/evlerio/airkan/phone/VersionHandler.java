package com.evlerio.airkan.phone;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.protocol.VersionPacket;

/**
 * Handles a version packet from the TV (airkan header of type 10). Subcode 1 carries the TV's
 * protocol version, subcode 2 its answer to the version the phone sent: 1 means supported,
 * anything else fails the session, which the video and photo clients are told as status -1.
 */
public final class VersionHandler {

    private static String TAG = "VersionHdl";

    /**
     * Returns the subcode (1 or 2), or -1 for a packet that can't be parsed.
     */
    public static int handleVersion(byte[] data) {
        VersionPacket packet = new VersionPacket();
        int result = packet.parsePacket(data);
        if (result == 2 && 1 != packet.versionData.resolution) {
            AirkanLog.logWarning(TAG, "version not supported");
            reportVersionError();
        }
        return result;
    }

    private static void reportVersionError() {
        if (AirkanClientThread.videoCallback != null) {
            try {
                AirkanClientThread.videoCallback.onStatus(0, -1);
            } catch (DeadObjectException e) {
                AirkanLog.logWarning(TAG, "sVideoServiceCallback dead:" + e.toString());
                AirkanClientThread.videoCallback = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (AirkanClientThread.photoCallback != null) {
            try {
                AirkanClientThread.photoCallback.onStateChanged(0, -1);
            } catch (DeadObjectException e) {
                AirkanLog.logWarning(TAG, "sPhotoServiceCallback dead:" + e.toString());
                AirkanClientThread.photoCallback = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
