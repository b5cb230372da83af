package com.evlerio.airkan.phone;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanLog;

/**
 * Handles a release packet from the TV (airkan header of type 4, body the single byte 1, as the
 * phone's own release is built): the TV ended the session, so the video and photo clients are
 * told, as when the connection closes.
 */
public final class ReleaseHandler {

    private static String TAG = "ReleaseHdl";

    /**
     * Returns 4 for a release, -1 for a packet of another form.
     */
    public static int dispatchRelease(byte[] data) {
        if (data == null || data.length != 4 || data[3] != 1) {
            AirkanLog.logError(TAG, "invalid release packet");
            return -1;
        }
        AppData.stopVideo();
        AppData.stopPhoto();
        if (AirkanClientThread.videoCallback != null) {
            try {
                AirkanClientThread.videoCallback.onPlay();
            } catch (DeadObjectException e) {
                AirkanLog.logWarning(TAG, "sVideoServiceCallback dead:" + e.toString());
                AirkanClientThread.videoCallback = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (AirkanClientThread.photoCallback != null) {
            try {
                AirkanClientThread.photoCallback.onRelease();
            } catch (DeadObjectException e) {
                AirkanLog.logWarning(TAG, "sPhotoServiceCallback dead:" + e.toString());
                AirkanClientThread.photoCallback = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 4;
    }
}
