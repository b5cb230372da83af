/*
 * Click handler that calls scrollToHotComments on the comment screen for any click on its view;
 * create is the factory, since the constructor is private.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;

final class CommentClickListener implements View.OnClickListener {

    private final EPGCommentActivity activity;

    private CommentClickListener(EPGCommentActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGCommentActivity activity) {
        return new CommentClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.scrollToHotComments();
    }

}
