/*
 * Click handler that calls toggleHotComments on the comment screen on each click, so two clicks
 * call it twice; the clicked view is never looked at.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;

final class CommentHotToggleClickListener implements View.OnClickListener {

    private final EPGCommentActivity activity;

    private CommentHotToggleClickListener(EPGCommentActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGCommentActivity activity) {
        return new CommentHotToggleClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.toggleHotComments();
    }

}
