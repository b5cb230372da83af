package com.xiaomi.media.source;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.xiaomi.media.MediaFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone platform's video source: the phone's videos as MediaStore lists them
 * (path, size, title, duration), or a given list of them.
 */
public class VideoSource {
    private final List<MediaFileInfo> files;

    public VideoSource(List<MediaFileInfo> files) {
        this.files = files;
    }

    public static VideoSource query(Context context) {
        List<MediaFileInfo> files = new ArrayList<MediaFileInfo>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DURATION}, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long seconds = cursor.getLong(3) / 1000;
                files.add(new MediaFileInfo(cursor.getString(0), cursor.getLong(1), cursor.getString(2),
                        String.format("%d:%02d", seconds / 60, seconds % 60)));
            }
            cursor.close();
        }
        return new VideoSource(files);
    }

    public int getCount() {
        return files.size();
    }

    public MediaFileInfo get(int index) {
        return files.get(index);
    }
}
