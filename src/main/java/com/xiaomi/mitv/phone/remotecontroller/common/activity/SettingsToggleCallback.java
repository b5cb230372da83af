/*
 * Carries a toggle handler, a context and the requested enabled state from the moment a confirm
 * dialog is set up until the user answers it. The answer then goes back to the handler.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialogListener;


/**
 * Forwards a confirm dialog's result to the toggle handler that opened it.
 */
final class SettingsToggleCallback implements ConfirmDialogListener {

    private final SettingsActivityV50.ToggleHandler owner;
    private final Context context;
    private final boolean enabled;

    SettingsToggleCallback(SettingsActivityV50.ToggleHandler owner, Context context, boolean enabled) {
        this.owner = owner;
        this.context = context;
        this.enabled = enabled;
    }

    private static ConfirmDialogListener create(SettingsActivityV50.ToggleHandler owner, Context context,
            boolean enabled) {
        return new SettingsToggleCallback(owner, context, enabled);
    }

    private static ConfirmDialogListener createCopy(SettingsActivityV50.ToggleHandler owner, Context context,
            boolean enabled) {
        return new SettingsToggleCallback(owner, context, enabled);
    }

    @Override
    public void onConfirm(boolean ok, boolean checkBoxChecked) {
        // The checkbox state is dropped. Only the ok flag reaches applyToggle, together with the
        // enabled value fixed at creation. For example, enabled=true with ok=false still calls
        // applyToggle(context, true, false), leaving the handler to decide.
        owner.applyToggle(context, enabled, ok);
    }
}
