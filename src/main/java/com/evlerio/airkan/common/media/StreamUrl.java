/*
 * Represents one stream variant of a media item: a resolution code, main and backup URLs, a token
 * and a pixel width and height. MediaItem scans a list of these by resolution to pick the URL to
 * play.
 */
package com.evlerio.airkan.common.media;

import com.evlerio.airkan.common.aidl.video.ParcelVideoURL;

public final class StreamUrl {

    public byte   resolution;

    public String url;
    public String backupUrl;
    public String token;

    public short  width;
    public short  height;

    public StreamUrl() {
        resolution = 0x0;
        url = null;
        backupUrl = null;
        token = null;
        width = 0;
        height = 0;
    }

    private StreamUrl(StreamUrl src) {
        resolution = src.resolution;
        url = src.url;
        backupUrl = src.backupUrl;
        token = src.token;
        width = src.width;
        height = src.height;
    }

    /**
     * Maps ParcelVideoURL fields under different names: type becomes resolution, title becomes
     * backupUrl, and format becomes token.
     */
    private StreamUrl(ParcelVideoURL src) {
        resolution = src.type;
        url = src.url;
        backupUrl = src.title;
        token = src.format;
        width = src.width;
        height = src.height;
    }
}
