/*
 * Click listener that calls sync on the settings activity captured at creation, once per click.
 * The view argument is ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;


final class SettingsSyncListener implements View.OnClickListener {
    private final SettingsActivityV50 activity;

    private SettingsSyncListener(SettingsActivityV50 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingsActivityV50 activity) {
        return new SettingsSyncListener(activity);
    }

    private static View.OnClickListener createCopy(SettingsActivityV50 activity) {
        return new SettingsSyncListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.sync();
    }
}
