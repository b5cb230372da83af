/*
 * Bridges the image loader's completion callback to the video detail activity: when a load
 * finishes, the success flag and the loader's data object go to onPosterLoaded.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.widget.ImageView;

import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.LoadRequest;

final class VideoDetailImageLoadListener implements LoadRequest.LoadCallback
    {
    private final VideoDetailActivity activity;

    VideoDetailImageLoadListener( VideoDetailActivity activity )
        {
        this.activity = activity;
        }

    private static LoadRequest.LoadCallback create( VideoDetailActivity activity )
        {
        return new VideoDetailImageLoadListener( activity );
        }

    @Override
    public void onLoadComplete( boolean loaded, ImageView imageView, Object data )
        {
        // The ImageView argument is not forwarded; the activity gets only the flag and the data,
        // whether or not the load succeeded.
        activity.onPosterLoaded( loaded, data );
        }
    }
