package com.xiaomi.media;

import java.util.HashMap;

/**
 * Stand-in for the phone platform's media file record: path, size and metadata (3: title,
 * 8: duration text), read from MediaStore by VideoSource.
 */
public class MediaFileInfo {
    public static final int METADATA_TITLE = 3;
    public static final int METADATA_DURATION = 8;

    private final String path;
    private final long size;
    private final HashMap<Integer, Object> metadata = new HashMap<Integer, Object>();

    public MediaFileInfo(String path, long size, String title, String duration) {
        this.path = path;
        this.size = size;
        metadata.put(METADATA_TITLE, title);
        metadata.put(METADATA_DURATION, duration);
    }

    public String getPath() {
        return path;
    }

    /** The file's name. */
    public String getName() {
        return new java.io.File(path).getName();
    }

    /** The title to show: the video's title, else the file's name. */
    public String getDisplayName() {
        Object title = metadata.get(METADATA_TITLE);
        return title != null ? title.toString() : getName();
    }

    public long getSize() {
        return size;
    }

    public HashMap<Integer, Object> getMetadata() {
        return metadata;
    }
}
