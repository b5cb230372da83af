package com.xiaomi.mitv.phone.assistant.ui.dialog;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

/**
 * Shows a loaded app (its name and icon) on its grid item, on AppListPopup.handler's thread.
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
            // the app's icon from the TV's address, the default icon until it comes (or where there is none)
            ImageConfig.Builder icon = ImageLoader.request(callback.holder.icon.getContext()).load(callback.entry.getAppIcon());
            icon.placeholderRes = R.drawable.app_default_square_icon;
            icon.into(callback.holder.icon);
        }
    }
}
