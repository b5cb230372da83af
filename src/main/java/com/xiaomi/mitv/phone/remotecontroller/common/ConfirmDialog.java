package com.xiaomi.mitv.phone.remotecontroller.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.InitManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

/**
 * The consent dialog for the app's network use (privacy). Agreeing stores the agreement, starts
 * what waits for it and sends "notify_privacy_changed" (as LegalTermsActivity does); either answer
 * then goes to the listener, if one is set, with the state of the "do not ask again" box.
 */
public class ConfirmDialog {
    public interface ConfirmDialogListener {
        void onResult(boolean confirmed, boolean checked);
    }

    public ConfirmDialogListener listener;
    private final Context context;
    private AlertDialog dialog;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void show() {
        final CheckBox checkBox = new CheckBox(context);
        checkBox.setText(R.string.confirm_dialog_remember);
        checkBox.setMinHeight(context.getResources().getDimensionPixelSize(R.dimen.finger_size)); // a finger's height
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.confirm_dialog_title)
                .setMessage(R.string.confirm_dialog_message)
                .setView(checkBox)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm_dialog_agree, (d, which) -> onAnswer(true, checkBox.isChecked()))
                .setNegativeButton(R.string.confirm_dialog_disagree, (d, which) -> onAnswer(false, checkBox.isChecked()))
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onAnswer(boolean confirmed, boolean checked) {
        if (confirmed) {
            Context app = context.getApplicationContext();
            NetworkUtils2.setPrivacyAgreeState(app, NetworkUtils2.PRIVACY_AGREED);
            InitManager.initShopSdk();
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("notify_privacy_changed"));
        }
        if (listener != null) {
            listener.onResult(confirmed, checked);
        }
    }
}
