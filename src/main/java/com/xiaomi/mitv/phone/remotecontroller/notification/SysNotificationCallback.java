/*
 * Receives the system-notice query's answer for a NotificationListView. It shows the answer on the
 * view, then merges it ahead of the notices EpgCommentManager keeps and saves the merged result to
 * shared preferences under the current user.
 */
package com.xiaomi.mitv.phone.remotecontroller.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotification;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;

final class SysNotificationCallback implements EpgManager.OnDataUpdated {
    private final NotificationListView view;

    public static EpgManager.OnDataUpdated create(final NotificationListView view) {
        return new SysNotificationCallback(view);
    }

    @Override
    public final void onDataUpdated(Object data) {
        // A null answer changes nothing, neither the view nor the stored notices.
        if (data != null) {
            // The view gets the received notices alone, before the merge below runs.
            view.setData((UserNotification) data);
            view.refreshList();
            EpgCommentManager manager = EpgCommentManager.getInstance();
            UserNotification received = (UserNotification) data;
            if (manager.sysNotification == null) {
                manager.sysNotification = new UserNotification();
            }
            // Newly received notifications go first, followed by the ones already stored
            manager.sysNotification.last_query_sys_notification_time = received.last_query_sys_notification_time;
            // Worked order: stored [a, b] and received [c] give [c, a, b]. The received object's
            // own list is extended and then becomes the stored list, so both refer to one list.
            received.new_sys_notifications.addAll(manager.sysNotification.new_sys_notifications);
            manager.sysNotification.new_sys_notifications = received.new_sys_notifications;
            // Saved as JSON in preferences "sys_notification" under "data_" plus the user key;
            // apply() writes in the background after the in-memory merge is done.
            SharedPreferences.Editor editor = manager.context.getSharedPreferences("sys_notification", Context.MODE_PRIVATE).edit();
            editor.putString("data_" + AccountHelper.getStoredUserKey(),
                    manager.sysNotification.toJSONObject().toString());
            editor.apply();
        }
    }

    private SysNotificationCallback(final NotificationListView view) {
        this.view = view;
    }
}
