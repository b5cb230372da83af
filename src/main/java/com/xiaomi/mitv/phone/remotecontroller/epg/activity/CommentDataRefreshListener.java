package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.xiaomi.mitv.epg.EpgManager;

/**
 * Passes each EPG data update payload straight to onMoreCommentsLoaded; no completion callback is
 * involved, unlike CommentDataUpdateListener.
 */
final class CommentDataRefreshListener implements EpgManager.OnDataUpdated {

    private final EPGCommentActivity activity;

    private CommentDataRefreshListener(EPGCommentActivity activity) {
        this.activity = activity;
    }

    public static EpgManager.OnDataUpdated create(EPGCommentActivity activity) {
        return new CommentDataRefreshListener(activity);
    }

    @Override
    public void onDataUpdated(Object data) {
        this.activity.onMoreCommentsLoaded(data);
    }

}
