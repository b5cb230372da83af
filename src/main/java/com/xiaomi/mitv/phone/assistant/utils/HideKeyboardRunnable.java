/*
 * Hides the soft keyboard for the uploader's current activity, posted on the main handler 50 ms
 * after the code popup is dismissed; it does nothing once the activity is gone.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardRunnable implements Runnable {
    final ApkUploader uploader;

    HideKeyboardRunnable(ApkUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        ApkUploader singleUploader = uploader;
        if (singleUploader.activityRef != null && singleUploader.activityRef.get() != null) {
            Activity activity = singleUploader.activityRef.get();
            // peekDecorView returns null instead of creating the view, so an activity without a
            // decor view or window token is skipped.
            View focusView = activity.getWindow().peekDecorView();
            if (focusView != null && focusView.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }

    }
}
