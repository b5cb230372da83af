/*
 * Holds the basic descriptive fields of a media item: URL and header, device name, thumbnail,
 * title, length and position. MediaItem reads url and header from here before it falls back to its
 * list of stream URLs.
 */
package com.evlerio.airkan.common.media;

import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;

public final class VideoBasicInfo {

    public String header;               // header of url
    public String url;
    public String deviceName;           // device full name
    public String thumbnail;
    public String title;                // media title

    public int length;                  // -1 when not set
    public int position;                // 0 = at starting position

    public VideoBasicInfo() {
        header = null;
        url = null;
        deviceName = null;
        thumbnail = null;
        title = null;

        length = -1;
        position = 0;       // assume position=0 when non-set
    }

    /**
     * Starts from the same defaults as the public constructor and overwrites all seven fields only
     * when info is non-null. A null argument therefore yields an unset instance with length -1 and
     * position 0.
     */
    private VideoBasicInfo(ParcelVideoBasicInfo info) {
        header = null;
        url = null;
        deviceName = null;
        thumbnail = null;
        title = null;

        length = -1;
        position = 0;       // assume position=0 when non-set

        if (info != null) {
            length = info.length;
            position = info.position;
            title = info.title;
            url = info.url;
            header = info.header;
            deviceName = info.deviceName;
            thumbnail = info.thumbnail;
        }
    }
}
