package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * The comment input bar ({@link ProgressView}) in a popup at the bottom of the comment screen.
 * Its send button calls onSendClickListener.
 */
public class InputPopupWindow extends PopupWindow {
    public final EditText inputEdit;
    public final Button sendButton;
    public View.OnClickListener onSendClickListener;
    public boolean keyboardShown;
    public boolean showing;
    private final ProgressView bar;

    public InputPopupWindow(Context context) {
        super(new ProgressView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        bar = (ProgressView) getContentView();
        inputEdit = bar.getInputEdit();
        sendButton = bar.sendButton;
        bar.setOnSendClickListener(v -> {
            if (onSendClickListener != null) {
                onSendClickListener.onClick(v);
            }
        });
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    public void setSendEnabled(boolean enabled) {
        bar.setSendEnabled(enabled);
    }

    public void showKeyboard() {
        bar.showKeyboard();
        keyboardShown = true;
        showing = true;
    }

    public void hideKeyboard() {
        bar.hideKeyboard();
        keyboardShown = false;
    }

    /** Hides the keyboard and empties the box; the bar stays. */
    public void hideInput() {
        hideKeyboard();
        inputEdit.setText("");
        showing = false;
    }
}
