/*
 * LoadCallback whose onComplete calls finishLoadMore on the comment screen; it carries no state
 * beyond that screen reference.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

final class CommentActionListener implements EPGCommentActivity.LoadCallback {

    private final EPGCommentActivity activity;

    CommentActionListener(EPGCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        this.activity.finishLoadMore();
    }

}
