package com.xiaomi.media.album;

import com.xiaomi.media.MediaFileInfo;
import com.xiaomi.media.source.VideoSource;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for the phone platform's album list: a source's videos grouped by folder, in the
 * source's order.
 */
public class VideoAlbumList {
    private final List<VideoAlbumItem> albums = new ArrayList<VideoAlbumItem>();

    public VideoAlbumList(VideoSource source) {
        LinkedHashMap<String, VideoAlbumItem> byFolder = new LinkedHashMap<String, VideoAlbumItem>();
        for (int i = 0; i < source.getCount(); i++) {
            MediaFileInfo file = source.get(i);
            File folder = new File(file.getPath()).getParentFile();
            String key = folder == null ? "" : folder.getPath();
            VideoAlbumItem album = byFolder.get(key);
            if (album == null) {
                album = new VideoAlbumItem();
                album.name = folder == null ? "" : folder.getName();
                album.coverUrls = new String[]{"file://" + file.getPath()};
                byFolder.put(key, album);
            }
            album.files.add(file);
            album.count++;
            album.totalSize += file.getSize();
            album.duration = (String) file.getMetadata().get(MediaFileInfo.METADATA_DURATION);
        }
        albums.addAll(byFolder.values());
    }

    public int size() {
        return albums.size();
    }

    public VideoAlbumItem get(int index) {
        return albums.get(index);
    }
}
