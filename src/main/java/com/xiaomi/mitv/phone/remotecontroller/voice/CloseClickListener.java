/*
 * Click listener that dismisses its popup; the popup's dismiss override also stops listening and
 * hides the circles.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final VoiceControlPopup popup;

    CloseClickListener(VoiceControlPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        this.popup.dismiss();
    }
}
