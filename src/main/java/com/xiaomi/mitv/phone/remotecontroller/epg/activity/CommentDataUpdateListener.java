/*
 * Routes each EPG data payload to onLatestCommentsLoaded on the comment screen, together with the
 * LoadCallback stored at construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.xiaomi.mitv.epg.EpgManager;

final class CommentDataUpdateListener implements EpgManager.OnDataUpdated {

    private final EPGCommentActivity              activity;
    private final EPGCommentActivity.LoadCallback listener;

    private CommentDataUpdateListener(EPGCommentActivity activity, EPGCommentActivity.LoadCallback action) {
        this.activity = activity;
        this.listener = action;
    }

    /**
     * The public factory stores a null callback, so instances built here always pass null as the
     * listener to onLatestCommentsLoaded.
     */
    public static EpgManager.OnDataUpdated create(EPGCommentActivity activity) {
        return new CommentDataUpdateListener(activity, null);
    }

    private static EpgManager.OnDataUpdated create(EPGCommentActivity activity, EPGCommentActivity.LoadCallback action) {
        return new CommentDataUpdateListener(activity, action);
    }

    @Override
    public void onDataUpdated(Object data) {
        this.activity.onLatestCommentsLoaded(this.listener, data);
    }

}
