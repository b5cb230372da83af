/*
 * Pairs the comment screen with a LoadCallback chosen by the caller, and hands that callback and
 * each EPG data payload to onHotCommentsLoaded.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.xiaomi.mitv.epg.EpgManager;

final class CommentReloadListener implements EpgManager.OnDataUpdated {

    private final EPGCommentActivity              activity;
    private final EPGCommentActivity.LoadCallback listener;

    private CommentReloadListener(EPGCommentActivity activity, EPGCommentActivity.LoadCallback action) {
        this.activity = activity;
        this.listener = action;
    }

    /**
     * The callback is stored as given, null included, and passed unchanged on every update.
     */
    public static EpgManager.OnDataUpdated create(EPGCommentActivity activity, EPGCommentActivity.LoadCallback action) {
        return new CommentReloadListener(activity, action);
    }

    @Override
    public void onDataUpdated(Object data) {
        this.activity.onHotCommentsLoaded(this.listener, data);
    }

}
