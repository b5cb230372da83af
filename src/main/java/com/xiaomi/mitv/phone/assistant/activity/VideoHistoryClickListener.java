/*
 * Puts the history activity into edit mode on any click of its view; the private constructor
 * leaves create as the only way to get an instance.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.view.View;

final class VideoHistoryClickListener implements View.OnClickListener
    {
    private final VideoHistoryActivity activity;

    private VideoHistoryClickListener( VideoHistoryActivity activity )
        {
        this.activity = activity;
        }

    public static View.OnClickListener create( VideoHistoryActivity activity )
        {
        return new VideoHistoryClickListener( activity );
        }

    @Override
    public void onClick( View v )
        {
        activity.enterEditMode();
        }
    }
