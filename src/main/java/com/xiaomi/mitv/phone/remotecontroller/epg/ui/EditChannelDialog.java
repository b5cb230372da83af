/*
 * A bottom-anchored dialog for editing a channel's name and number. The constructor sets a
 * title-less window, inflates the popup layout and wires the reset, OK and cancel buttons. Reset
 * copies defaultNumber back into the number field, and both OK and cancel go through confirm,
 * which hides the soft keyboard and dismisses. The callback listener is a static field shared by
 * every instance. The nested ChannelPopupDialog is a PopupDialog that closes on any result or back
 * press.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.PopupDialog;

/**
 * 更改频道的对话框
 */
public final class EditChannelDialog extends Dialog {
    private EditText   nameEdit;
    EditText   numberEdit;
    private TextView   okButton;
    private TextView   cancelButton;
    private TextView   resetButton;
    private TextView   titleView;
    /**
     * Read by the reset button when it is clicked; starts empty, so reset clears the field until
     * setDefaultNumber is called.
     */
    String  defaultNumber;

    /**
     * Static, so setListener replaces the callback for every instance at once.
     */
    private static EditChannelCallback listener;
    /**
     * requestWindowFeature has to come before setContentView, because Android rejects window
     * features requested after content is set.
     */
    private EditChannelDialog(Context context) {
        super(context);

        defaultNumber = "";
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epg_edit_channel_popup);
        this.nameEdit = ((EditText) findViewById(R.id.popup_channel_name));
        this.numberEdit = ((EditText) findViewById(R.id.popup_channel_number));
        this.resetButton = ((TextView) findViewById(R.id.btn_reset));
        this.resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EditChannelDialog.this.numberEdit.setText(EditChannelDialog.this.defaultNumber);
            }
        });
        this.okButton = ((TextView) findViewById(R.id.ok_button));
        this.cancelButton =((TextView) findViewById(R.id.cancel_button));
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                confirm();
            }
        });
        // Cancel takes the same path as OK, so the keyboard is hidden and the dialog closed either
        // way.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // Focus starts on the number field, the field the keyboard helpers and setNumber work on.
        numberEdit.requestFocus();
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawableResource(R.drawable.popup_bg);
        // The window attributes are changed in place to span the full width at content height.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);

    }
    /**
     * Repeats the constructor's view lookups and button wiring, without the window setup.
     */
    private void initViews()
    {
        this.nameEdit = ((EditText) findViewById(R.id.popup_channel_name));
        this.numberEdit = ((EditText) findViewById(R.id.popup_channel_number));
        this.resetButton = ((TextView) findViewById(R.id.btn_reset));
        this.resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EditChannelDialog.this.numberEdit.setText(EditChannelDialog.this.defaultNumber);
            }
        });
        this.okButton = ((TextView) findViewById(R.id.ok_button));
        this.cancelButton =((TextView) findViewById(R.id.cancel_button));
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                confirm();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        numberEdit.requestFocus();
    }

    private void showTitle(int strResId) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(strResId);
    }

    private static void setListener(EditChannelCallback listener) {
        EditChannelDialog.listener = listener;
    }

    public static interface EditChannelCallback {
        public abstract void onCancel();

        public abstract void onConfirm();

        public abstract void onShow();
    }

    public static final class ChannelPopupDialog extends PopupDialog {
        private String subtitle;
        private String title;

        /**
         * Only this constructor enables closing on a touch outside; the single-argument one leaves
         * the PopupDialog default.
         */
        private ChannelPopupDialog(Context context, int theme) {
            super(context, theme);
            setCanceledOnTouchOutside(true);
        }

        private ChannelPopupDialog(Context context) {
             super(context);
        }

        private void setTexts(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        @Override
        public final void dismissWithResult(boolean result) {
            dismiss();
        }

        @Override
        public final void onBackPressed() {
            super.onBackPressed();
            dismiss();
        }
    }

    /**
     * The byte argument is not used; this delegates to the single-argument constructor.
     */
    private EditChannelDialog(Context context, byte b) {
        this(context);
    }

    private void showTitle(CharSequence text) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(text);
    }

    private void setName(String name) {
        nameEdit.setText(name);
    }

    /**
     * The keyboard is hidden before dismiss while the number field still has a window token to
     * pass to the input method manager.
     */
    final void confirm() {
        if (listener != null) {
            String name = nameEdit.getText().toString();
            String channelNumber = numberEdit.getText().toString();
        }
        hideKeyboard();
        dismiss();
    }

    /**
     * selectAll makes the first keystroke replace the whole number; the soft input mode matches
     * keepKeyboardVisible.
     */
    private void setNumber(String number) {
        numberEdit.setText(number);
        numberEdit.selectAll();
        getWindow().setSoftInputMode(5);
    }

    /**
     * Uses the number field's window token, so it only works while the dialog's window is
     * attached.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(numberEdit.getWindowToken(), 0);
    }

    private void setDefaultNumber(String defaultNumber) {
        this.defaultNumber = defaultNumber;
    }

    private void keepKeyboardVisible() {
        getWindow().setSoftInputMode(5);
    }

    private static EditChannelCallback getListener() {
        return listener;
    }

    /**
     * Back hides the keyboard and then goes through confirm, like the two buttons.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
        confirm();
    }

}
