/*
 * Parses a received version packet. For a response (parse result 2) it warns when the resolution
 * is not 1 and passes the description to SDPFindDevice.loadServices(). The client thread posts
 * packets of type 10 here.
 */
package com.evlerio.mdnssd.listener;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.airkan.common.PacketQueue;
import com.evlerio.airkan.protocol.VersionData;
import com.evlerio.airkan.protocol.VersionPacket;

public final class SdpVersionHandler {
    private static String TAG = "SDPVersionHandler";
    
    
    
    /**
     * Returns 2 only for a version response and -1 otherwise. Services are loaded even when the
     * version is reported as not supported.
     */
    public static int handleVersion(byte[] packetData) {
        VersionPacket data = new VersionPacket();
        int ret = data.parsePacket(packetData);
        if (0 > ret) {
            return -1;
        }
        
        // version response
        if ((byte)ret == 2) {
            VersionData version = data.versionData;
            String versionInfo = "version:0x" + Integer.toHexString(version.info.versionNumber) + " response:" + version.resolution;
            if (1 != version.resolution) {
                AirkanLog.logWarning(TAG, "version not supported");
            }
            SDPFindDevice.loadServices(version.description);
            return 2;
        }
        
        return -1;
    }

    
    /**
     * Retries without pause until the shared queue accepts the data, and always returns 0.
     */
    private static int enqueueMessage(byte cmdType, byte[] data){
        PacketQueue messageQueue = SdpClientThread.messageQueue;
        while (true) {
            int result = messageQueue.enqueue(cmdType, data);
            if (0 == result) {
                break;
            }
            AirkanLog.logWarning(TAG, "add to queue failed, try again");
        }
        return 0;
    }
}
