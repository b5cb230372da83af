/*
 * Click listener for the voice button: it restarts the popup's circle animation and asks the
 * shared VoiceController to start listening again.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import android.view.View;

final class VoiceClickListener implements View.OnClickListener {
    final VoiceControlPopup popup;

    VoiceClickListener(VoiceControlPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        this.popup.startCircleAnimation();
        VoiceController.getInstance().startListening();
    }
}
