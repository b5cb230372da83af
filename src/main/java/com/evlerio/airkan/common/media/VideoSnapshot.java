/*
 * Records a timestamp, a sequence number and a quality byte, with loaded telling whether the
 * values came from a source object.
 */
package com.evlerio.airkan.common.media;

import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;

public final class VideoSnapshot {

    public long timestamp;
    public int sequence;
    public byte quality;
    
    public boolean loaded;

    public VideoSnapshot() {
        loaded = false;
        timestamp = 0;
        sequence = 0;
        quality = 0;
    }

    /**
     * loaded becomes true only for a non-null info. The three values come from mediaId, episode
     * and preferSource respectively.
     */
    private VideoSnapshot(ParcelEvlerioVideoInfo info) {
        loaded = false;
        timestamp = 0;
        sequence = 0;
        quality = 0;

        if (info != null) {
            timestamp = info.mediaId;
            sequence = info.episode;
            quality = info.preferSource;

            loaded = true;
        }
    }
}
