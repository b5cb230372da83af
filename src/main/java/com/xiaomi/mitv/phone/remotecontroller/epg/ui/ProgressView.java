package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The comment input bar of the EPG comment screens: the text box, the count of characters left
 * (of 140) and the send button, with the soft keyboard shown and hidden for it.
 */
public class ProgressView extends LinearLayout {
    public final Context context;
    public final View contentView;
    public final TextView wordCountView;
    public final Button sendButton;
    public boolean keyboardShown;
    public View.OnClickListener onSendClickListener;
    protected final EditText inputEdit;

    public ProgressView(Context context) {
        super(context);
        this.context = context;
        this.contentView = this;
        setOrientation(HORIZONTAL);
        setGravity(android.view.Gravity.CENTER_VERTICAL); // its row centred, not on the box's baseline, which put the send button below the bar
        inputEdit = new EditText(context);
        inputEdit.setMaxLines(3);
        wordCountView = new TextView(context);
        wordCountView.setText("140");
        sendButton = new Button(context);
        sendButton.setText(android.R.string.ok);
        sendButton.setOnClickListener(v -> {
            if (onSendClickListener != null) {
                onSendClickListener.onClick(v);
            }
        });
        addView(inputEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(wordCountView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setSendEnabled(false);
    }

    public EditText getInputEdit() {
        return inputEdit;
    }

    public void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
    }

    public void setOnSendClickListener(View.OnClickListener listener) {
        onSendClickListener = listener;
    }

    public void showKeyboard() {
        inputEdit.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
        keyboardShown = true;
    }

    public void hideKeyboard() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        keyboardShown = false;
    }
}
