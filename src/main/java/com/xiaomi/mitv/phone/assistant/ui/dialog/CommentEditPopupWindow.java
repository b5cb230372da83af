/*
 * PopupWindow form of the comment input bar, anchored at the bottom-left of a parent view and a
 * finger high. show registers a global layout listener on the activity's decor view, and dismiss
 * removes it. While registered, the listener marks the keyboard as shown whenever the visible
 * frame ends above the decor bottom, and leaves edit mode when it closes. Entering edit mode makes
 * the popup focusable, applies that with update, and then requests the keyboard after a delay. The
 * send button and the Done key both go to the send listener, and a counter shows the remaining
 * characters.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

/**
 * 评论输入框
 */
public final class CommentEditPopupWindow extends PopupWindow {

    private static final String TAG = "CommentEditPopup";
    private Activity activity;
    private View rootView;
    private EditText editText;
    private View.OnClickListener sendClickListener;
    private boolean keyboardShown = false;
    private Rect visibleFrame;
    private TextView countText;
    /**
     * Bound to the looper of the thread that builds the popup; it carries the delayed keyboard
     * request.
     */
    private Handler handler = new Handler();
    /**
     * Kept in a field so that show and dismiss add and remove the same instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public CommentEditPopupWindow(Activity activity) {
        this.activity = activity;
        rootView = LayoutInflater.from(this.activity).inflate(R.layout.popup_comment_edit, null);
        setContentView(rootView);
        editText = (EditText) rootView.findViewById(R.id.edit);
        editText.setCursorVisible(false);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterEditMode();
            }
        });
        setHeight((int) activity.getResources().getDimension(R.dimen.finger_size)); // its Publish a finger high
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Lets the popup work with an open soft keyboard and resize with it rather than be
        // covered.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        visibleFrame = new Rect();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                // Any gap between the visible frame bottom and the decor bottom counts as a shown
                // keyboard. No nav bar height is taken into account here.
                if (visibleFrame.bottom < activity.getWindow().getDecorView().getBottom()) {
                    keyboardShown = true;
                } else {
                    // Leaves edit mode only on the change from shown to hidden.
                    if (keyboardShown) {
                        exitEditMode();
                    }

                    keyboardShown = false;
                }
            }
        };
        final View sendButton = rootView.findViewById(R.id.btn_send_comment);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sendClickListener != null) {
                    sendClickListener.onClick(sendButton);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (sendClickListener != null) {
                        sendClickListener.onClick(sendButton);
                        return true;
                    }
                }
                return false;
            }
        });
        countText = (TextView) rootView.findViewById(R.id.max_input);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows 140 minus the current length, so 25 typed characters show 115.
                countText.setText("" + (140 - s.length()));
            }
        });
    }

    private EditText getEditText() {
        return editText;
    }

    public void setOnSendClickListener(View.OnClickListener listener) {
        sendClickListener = listener;
    }

    public void show(View parent) {
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        // Removing first means repeated show calls leave one registration instead of stacking
        // duplicates.
        observer.removeGlobalOnLayoutListener(layoutListener);
        observer.addOnGlobalLayoutListener(layoutListener);
        showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    @Override
    public void dismiss() {
        // Unregisters before the window closes, so the listener stops reacting to the activity's
        // layouts once the popup is gone.
        activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.dismiss();
    }

    /**
     * Moves the cursor to the end of the new text. Null input leaves it at 0.
     */
    private void setInput(String input) {
        editText.setText(input);
        int length = 0;
        if (input != null) {
            length = input.length();
        }
        editText.setSelection(length);
    }

    private void showKeyboard() {
        try {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
        }
    }

    private void hideKeyboard() {
        try {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * A popup that is not focusable cannot take keyboard input. So focusability is turned on and
     * pushed to the shown window with update before the keyboard is requested 100 ms later.
     */
    private void enterEditMode() {
        editText.setCursorVisible(true);
        setFocusable(true);
        update();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 100);
    }

    /**
     * Turns focusability off again and applies it with update, handing key input back to the
     * activity window.
     */
    private void exitEditMode() {
        editText.setCursorVisible(false);
        setFocusable(false);
        update();
    }

    private void enterEditModeIfIdle() {
        if (!keyboardShown) {
            enterEditMode();
        }
    }

    private void hideKeyboardIfShown() {
        if (keyboardShown) {
            try {
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    public String getInput() {
        return editText.getText().toString();
    }
}
