/* Stand-in for the outside sign-in UI's simple alert dialog (com.xiaomi.passport.ui): a title, a message and two
 * buttons. Called members only. */
package com.xiaomi.passport.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class SimpleDialogFragment extends DialogFragment {
    private String title;
    private String message;
    private int positiveText;
    private int negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public void setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    public void setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
        if (positiveText != 0) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    public static class AlertDialogFragmentBuilder {
        private final SimpleDialogFragment fragment = new SimpleDialogFragment();

        public AlertDialogFragmentBuilder(int type) {
        }

        public AlertDialogFragmentBuilder setTitle(String title) {
            fragment.title = title;
            return this;
        }

        public AlertDialogFragmentBuilder setMessage(String message) {
            fragment.message = message;
            return this;
        }

        public SimpleDialogFragment create() {
            return fragment;
        }
    }
}
