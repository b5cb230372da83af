package com.evlerio.airkan.protocol;

import com.evlerio.airkan.common.AirkanLog;

/**
 * The video identity inside a play-control body (subcode 0x06): records 0x0A media id (8 bytes),
 * 0x0B episode index (4 bytes) and 0x09 preferred source (1 byte).
 */
public final class VideoInfoData extends DataPacket {
    private static final String TAG = "VideoInfoData";

    public long mediaId = 0L;
    public int ci = 0;
    public byte preferSource = 0;

    public VideoInfoData() {
    }

    public VideoInfoData(long mediaId, int ci, byte preferSource) {
        this.mediaId = mediaId;
        this.ci = ci;
        this.preferSource = preferSource;
    }

    /** Returns 0, or -1 on an unknown subcode or a record running past the end. */
    public int parseInfo(byte[] body) {
        int i = 0;
        while (i < body.length) {
            byte subcode = body[i];
            int len = subcode == 0x0A ? 8 : subcode == 0x0B ? 4 : subcode == 0x09 ? 1 : -1;
            if (len < 0 || i + 1 + len > body.length) {
                AirkanLog.logError(TAG, "bad video info record " + subcode);
                return -1;
            }
            byte[] value = new byte[len];
            System.arraycopy(body, i + 1, value, 0, len);
            if (subcode == 0x0A) {
                mediaId = ByteUtils.bytesToLong(value);
            } else if (subcode == 0x0B) {
                ci = ByteUtils.bytesToInt(value);
            } else {
                preferSource = value[0];
            }
            i += 1 + len;
        }
        return 0;
    }
}
