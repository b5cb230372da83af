package com.xiaomi.mitv.socialtv.common.net.item;

import com.xiaomi.mitv.socialtv.common.net.media.MediaInfo;

/**
 * A hot-search video and the name of the hot-search list it came from.
 */
public final class DataItemInfo extends ItemInfo {
    public final MediaInfo media;
    public final String category;

    public DataItemInfo(MediaInfo media, String category) {
        this.media = media;
        this.category = category;
    }
}
