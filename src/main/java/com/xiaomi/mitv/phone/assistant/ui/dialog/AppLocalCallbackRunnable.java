package com.xiaomi.mitv.phone.assistant.ui.dialog;

/**
 * Shows a loaded app on its grid item, on AppListPopup.handler's thread.
 */
final class AppLocalCallbackRunnable implements Runnable {
    final AppLocalCallback callback;

    AppLocalCallbackRunnable(AppLocalCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The holder may have been rebound to another app meanwhile; only its own app is shown.
        if (callback.holder.entry == callback.entry) {
            callback.holder.name.setText(callback.entry.getAppName());
        }
    }
}
