/*
 * Receives the replies query's answer for a NotificationListView: it shows the answer on the view,
 * then merges it into EpgCommentManager's stored replies. A null answer is ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.notification;

import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotification;

final class UserDataCallback implements EpgManager.OnDataUpdated {
    private final NotificationListView view;

    public static EpgManager.OnDataUpdated create(final NotificationListView view) {
        return new UserDataCallback(view);
    }

    @Override
    public final void onDataUpdated(Object data) {
        if (data != null) {
            view.setData((UserNotification) data);
            view.refreshList();
            // The merge runs after the view is updated, so the view shows the received replies
            // alone.
            EpgCommentManager.getInstance().mergeUserNotification((UserNotification) data);
        }
    }

    private UserDataCallback(final NotificationListView view) {
        this.view = view;
    }
}
