/*
 * Passes EpgManager data-update callbacks to the owning UserActivity so that it can update its
 * notification count.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import com.xiaomi.mitv.epg.EpgManager;

final class UserDataUpdateListener implements EpgManager.OnDataUpdated {

    private final UserActivity owner;

    /**
     * Private, so other classes get instances only through create.
     */
    private UserDataUpdateListener(UserActivity activity) {
        owner = activity;
    }

    public static EpgManager.OnDataUpdated create(UserActivity activity) {
        return new UserDataUpdateListener(activity);
    }

    private static EpgManager.OnDataUpdated newInstance(UserActivity activity) {
        return new UserDataUpdateListener(activity);
    }

    @Override
    public final void onDataUpdated(Object data) {
        // The data object is passed on unchanged and unchecked, so any casting or null handling is
        // left to updateNotificationCount.
        owner.updateNotificationCount(data);
    }
}
