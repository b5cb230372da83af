/*
 * Passes every click, together with the clicked view, to the video detail activity's onViewClick,
 * which is left to act on the view it receives.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

final class VideoDetailClickListener implements View.OnClickListener
    {
    private final VideoDetailActivity activity;

    private VideoDetailClickListener( VideoDetailActivity activity )
        {
        this.activity = activity;
        }

    /**
     * Instances come only from here, since the constructor is private.
     */
    public static View.OnClickListener create( VideoDetailActivity activity )
        {
        return new VideoDetailClickListener( activity );
        }

    @Override
    public void onClick( View view )
        {
        activity.onViewClick( view );
        }
    }
