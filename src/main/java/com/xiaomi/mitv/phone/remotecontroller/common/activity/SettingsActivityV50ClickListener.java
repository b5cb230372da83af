/*
 * Adapts a SettingsActivityV50 to View.OnClickListener: create stores the activity, and every
 * click, whichever view it comes from, passes that activity to the static handleItemClick, so the
 * clicked view itself is never used.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;

/** Forwards view clicks to the owning SettingsActivityV50. */
final class SettingsActivityV50ClickListener implements View.OnClickListener {
    private final SettingsActivityV50 activity;

    private SettingsActivityV50ClickListener(SettingsActivityV50 settingsActivityV50) {
        this.activity = settingsActivityV50;
    }

    public static View.OnClickListener create(SettingsActivityV50 settingsActivityV50) {
        return new SettingsActivityV50ClickListener(settingsActivityV50);
    }

    @Override
    public final void onClick(View view) {
        SettingsActivityV50.handleItemClick(this.activity);
    }
}
