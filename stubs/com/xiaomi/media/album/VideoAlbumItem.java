package com.xiaomi.media.album;

import com.xiaomi.media.MediaFileInfo;

import java.util.LinkedList;

/**
 * Stand-in for the phone platform's video album: the videos of one folder.
 */
public class VideoAlbumItem {
    public String name;
    public int count;
    public long totalSize;
    public String duration;
    public int coverResId = -1;
    public String[] coverUrls;
    public LinkedList<MediaFileInfo> files = new LinkedList<MediaFileInfo>();
}
