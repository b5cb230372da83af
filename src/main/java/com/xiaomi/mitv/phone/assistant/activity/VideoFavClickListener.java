/*
 * Puts the favourites activity into edit mode on any click of the view it is attached to;
 * instances come only from create, because the constructor is private.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

final class VideoFavClickListener implements View.OnClickListener
    {
    private final VideoFavActivity activity;

    private VideoFavClickListener( VideoFavActivity activity )
        {
        this.activity = activity;
        }

    public static View.OnClickListener create( VideoFavActivity activity )
        {
        return new VideoFavClickListener( activity );
        }

    @Override
    public void onClick( View view )
        {
        activity.enterEditMode();
        }
    }
