package com.evlerio.airkan.protocol;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.remotecontroller.packet.RCHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo control message: the 3-byte airkan header of type 9, the 7-byte PhotoControlHeader, then
 * the PhotoCtrlData body. PhotoCtrlHandler parses the received ones into header, photoCtrlData
 * and, for a view reset with several entries, packets.
 */
public final class PhotoControlPacket extends DataPacket {
    public String tag = "PhotoCtrlPkt";
    public PhotoControlHeader header = null;
    public PhotoCtrlData photoCtrlData = null;
    public List<PhotoCtrlData> packets = new ArrayList<PhotoCtrlData>();

    /**
     * Builds a request of the given command with a new id. Returns 0, or -1 when the body is
     * missing.
     */
    public int buildPacket(PhotoCtrlData body, byte command) {
        byte[] src = null;
        short len = 0;
        if (body != null) {
            src = body.data;
            if (src == null) {
                AirkanLog.logError(tag, "data is null");
                return -1;
            }
            len = (short) src.length;
        }
        this.photoCtrlData = body;
        this.header = new PhotoControlHeader(command, len);
        byte[] airkanHeader = new RCHeader((byte) 9, (short) (this.header.data.length + len)).data;
        if (airkanHeader == null) {
            AirkanLog.logError(tag, "airkan header is null");
            return -1;
        }
        this.data = len == 0 ? ByteUtils.concat(airkanHeader, this.header.data)
                : ByteUtils.concat(airkanHeader, this.header.data, src);
        return 0;
    }
}
