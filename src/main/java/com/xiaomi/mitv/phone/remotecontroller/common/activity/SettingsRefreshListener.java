/*
 * Click listener that calls refresh on the settings activity captured at creation. Every click
 * triggers it again, and the view argument is unused.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;


final class SettingsRefreshListener implements View.OnClickListener {
    private final SettingsActivityV50 activity;

    private SettingsRefreshListener(SettingsActivityV50 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingsActivityV50 activity) {
        return new SettingsRefreshListener(activity);
    }

    private static View.OnClickListener createCopy(SettingsActivityV50 activity) {
        return new SettingsRefreshListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.refresh();
    }
}
