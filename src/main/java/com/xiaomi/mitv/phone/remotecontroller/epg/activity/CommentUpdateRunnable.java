/*
 * Task that calls onCommentSent on the comment screen when run; each run repeats the call, so
 * posting it twice calls it twice.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

final class CommentUpdateRunnable implements Runnable {

    private final EPGCommentActivity activity;

    private CommentUpdateRunnable(EPGCommentActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(EPGCommentActivity activity) {
        return new CommentUpdateRunnable(activity);
    }

    @Override
    public void run() {
        this.activity.onCommentSent();
    }

}
