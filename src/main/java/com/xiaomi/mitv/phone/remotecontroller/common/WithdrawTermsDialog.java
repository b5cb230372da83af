package com.xiaomi.mitv.phone.remotecontroller.common;

import android.app.AlertDialog;
import android.content.Context;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.settings.SettingCheckListener;

/**
 * Asks before the agreement to the legal terms is withdrawn. Confirming tells the listener the
 * switch stays off (false); cancelling, that it goes back on (true).
 */
public class WithdrawTermsDialog {
    public SettingCheckListener listener;
    private final Context context;

    public WithdrawTermsDialog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.legal_terms)
                .setMessage(R.string.withdraw_legal_terms_message)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, (d, which) -> onAnswer(false))
                .setNegativeButton(R.string.cancel, (d, which) -> onAnswer(true))
                .show();
    }

    private void onAnswer(boolean checked) {
        if (listener != null) {
            listener.onCheckedChanged(checked);
        }
    }
}
