/*
 * Adapts the HTTP library's Callback to the album list activity: the result object that arrives is
 * cast to Result and handed to handleAlbum.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;

final class VideoAlbumListCallback implements Callback
    {
    private final VideoAlbumListActivity activity;

    VideoAlbumListCallback( VideoAlbumListActivity activity )
        {
        this.activity = activity;
        }

    private static Callback create( VideoAlbumListActivity activity )
        {
        return new VideoAlbumListCallback( activity );
        }

    @Override
    public void onResult( Object result )
        {
        // The cast throws ClassCastException if the caller delivers anything other than a Result.
        activity.handleAlbum( (Result) result );
        }
    }
