/*
 * Forwards a popup dialog's yes/no answer, together with the Context given at construction, to
 * AssistantLauncher.promptAssistantDownload.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.content.Context;

import com.xiaomi.mitv.phone.remotecontroller.common.PopupDialog;

final class AssistantDialogListener implements PopupDialog.ResultCallback {
    private final Context context;

    AssistantDialogListener(Context context) {
        this.context = context;
    }


    @Override
    public final void onResult(boolean result) {
        // Both answers are forwarded, so a declined prompt is still reported as an analytics
        // event.
        AssistantLauncher.promptAssistantDownload(context, result);
    }
}
