/*
 * Builds a message of outer type 4 whose one-byte body is 1 and stores header plus body in data.
 * It returns -1 if the header holds no bytes.
 */
package com.evlerio.airkan.protocol;

import com.evlerio.remotecontroller.packet.RCHeader;
import com.evlerio.airkan.common.AirkanLog;

public final class RelPacket extends DataPacket {
    public String tag = "RelPkt";

    private int getData() {
        byte[] temp = {1};
        RCHeader header = new RCHeader((byte) 4, (short) 1);
        byte[] tempByte = header.data;
        if (tempByte == null) {
            AirkanLog.logError(tag, "airkan header is null");
            return -1;
        }
        data = ByteUtils.concat(tempByte, temp);
        return 0;
    }
}
