/*
 * Icon-cache task for one app row. When the cache runs it, it posts an AppLocalCallbackRunnable
 * onto the popup's shared static handler, carrying the load task, row holder and app entry, so the
 * follow-up work runs on that handler's thread whatever thread called run.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import com.xiaomi.mitv.phone.assistant.app.AppIconMapper;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;

final class AppLocalCallback implements AppIconMapper.IconCache.Task {

    final AppListPopup.AppLoadTask task;
    final AppListPopup.AppItemHolder holder;
    final AppLocalManager.AppEntry entry;

    AppLocalCallback(AppListPopup.AppLoadTask task, AppListPopup.AppItemHolder holder, AppLocalManager.AppEntry entry) {
        this.task = task;
        this.holder = holder;
        this.entry = entry;
    }

    @Override
    public void run() {
        AppListPopup.handler.post(new AppLocalCallbackRunnable(this));
    }
}
