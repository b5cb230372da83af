/*
 * Turns a setting item's check change into a call to
 * LegalTermsActivity.ItemInitializer.onItemChecked. The item and context are fixed at
 * construction, and both factory methods build a fresh instance.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.common.settings.SettingCheckListener;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.SettingItem;


final class SettingItemToggleListener implements SettingCheckListener {
    private final SettingItem item;
    private final Context context;

    SettingItemToggleListener(SettingItem item, Context context) {
        this.item = item;
        this.context = context;
    }

    private static SettingCheckListener create(SettingItem item, Context context) {
        return new SettingItemToggleListener(item, context);
    }

    private static SettingCheckListener createCopy(SettingItem item, Context context) {
        return new SettingItemToggleListener(item, context);
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        // The new checked state passes through unchanged. The listener keeps no state of its own,
        // so it can fire any number of times.
        LegalTermsActivity.ItemInitializer.onItemChecked(this.item, this.context, checked);
    }
}
