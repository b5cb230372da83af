/*
 * Shows the session-error string as a toast on the main thread, posted 150 ms after a failed
 * session check. It shares the uploader's single toast field with showToast: the first use creates
 * and shows it, and later uses replace its text and show it again when it is off screen. Nothing
 * happens once the activity is cleared or collected.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import android.app.Activity;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;

final class ShowSessionErrorRunnable implements Runnable {
    final ApkUploader uploader;

    ShowSessionErrorRunnable(ApkUploader uploader) {
        this.uploader = uploader;
    }


    @Override
    public void run() {
        ApkUploader singleUploader = uploader;
        String text;
        if (singleUploader.activityRef != null && singleUploader.activityRef.get() != null) {
            Activity activity = singleUploader.activityRef.get();
            if (activity != null) {
                text = activity.getString(R.string.app_check_session_error);
                if (singleUploader.activityRef != null && singleUploader.activityRef.get() != null) {
                    activity = singleUploader.activityRef.get();
                    // Writing the uploader's field means later toasts reuse this instance.
                    if (singleUploader.toast == null) {
                        singleUploader.toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
                        singleUploader.toast.show();
                    }
                    if (singleUploader.toast.getView().isShown()) {
                        singleUploader.toast.setText(text);
                    } else {
                        singleUploader.toast.setText(text);
                        singleUploader.toast.show();
                    }
                }
            }
        }
    }
}
