/*
 * Comment input bar that sits over the bottom of an activity and rises above the soft keyboard. A
 * global layout listener on the decor view compares the window bottom with the visible display
 * frame to tell whether the keyboard is up, then posts bottom-margin changes through
 * BottomMarginUpdater to lift or drop the bar. Tapping the field shows the cursor and asks for the
 * keyboard; when the listener sees the keyboard go away it hides the cursor again. The send button
 * and the keyboard's Done action both go to the listener set by setOnSendClickListener, and a
 * counter shows the remaining characters.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

/**
 * 评论输入框
 */
public final class CommentEditLayout extends FrameLayout {

    private static final String TAG = "CommentEditPopup";
    private Activity activity;
    private View rootView;
    private EditText editText;
    private View.OnClickListener sendClickListener;
    /**
     * Updated on every global layout; read by enterEditModeIfIdle and hideKeyboardIfShown, so both
     * act on what the most recent layout showed.
     */
    private boolean keyboardShown = false;
    private Rect visibleFrame;
    private TextView countText;

    /**
     * The nav bar is judged only once, on the first global layout, and every later layout reuses
     * navBarShown.
     */
    private boolean navBarChecked = false;
    private boolean navBarShown = false;

    /**
     * The constructor adds this view to the activity's content, so it is on screen as soon as it
     * is built. It is pinned to the bottom, a finger high.
     */
    public CommentEditLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        rootView = LayoutInflater.from(this.activity).inflate(R.layout.popup_comment_edit, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        editText = (EditText) rootView.findViewById(R.id.edit);
        editText.setCursorVisible(false);
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                enterEditMode();
            }
        });
        int height = (int) activity.getResources().getDimension(R.dimen.finger_size);
        activity.addContentView(this, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        // Resize mode shrinks the window's visible frame when the keyboard opens, and that shrink
        // is what the layout listener below measures.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        visibleFrame = new Rect();
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                int windowBottom = activity.getWindow().getDecorView().getBottom();
                Log.e(TAG, visibleFrame + "," + rootView.getBottom() + ",window:" + windowBottom);
                Point naviBar = UiUtils.getNavBarSize(activity);

                // b is the gap below the visible frame. For example, with window bottom 2000 and
                // visible bottom 1850, b is 150.
                int b = windowBottom - visibleFrame.bottom;
                if (!navBarChecked) {
                    navBarChecked = true;
                    // On the first layout, a nonzero gap exactly equal to the nav bar height means
                    // the nav bar is showing. A gap of 150 with a 150 nav bar sets navBarShown; a
                    // gap of 0 clears it.
                    if ((b == naviBar.y) && b != 0) {
                        navBarShown = true;
                    } else {
                        navBarShown = false;
                    }
                }
                // The keyboard counts as up when the frame ends above the window bottom by
                // anything other than the nav bar height. With window 2000, frame 1100 and nav bar
                // 150, b is 900; with the nav bar shown, the margin becomes 750, which puts the
                // bar just above the keyboard.
                if (visibleFrame.bottom < windowBottom && naviBar.y != b) {
                    keyboardShown = true;
                    if (navBarShown) {
                        b -= naviBar.y;
                    }
                    applyBottomMargin(b);
                } else {
                    // exitEditMode runs only on the change from shown to hidden, not on every
                    // layout without a keyboard.
                    if (keyboardShown) {
                        exitEditMode();
                    }

                    keyboardShown = false;
                    applyBottomMargin(0);
                }


            }
        });
        final View sendButton = rootView.findViewById(R.id.btn_send_comment);
        sendButton.setOnClickListener(new OnClickListener() {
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
                // The Done key acts like the send button and consumes the action only when a send
                // listener is set. Otherwise it returns false so the editor's default handling
                // runs.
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

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Posts a change only when the margin differs. Each update requests layout, which fires the
     * global layout listener again, so without this check every layout would schedule another
     * update.
     */
    private void applyBottomMargin(int b) {
        LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        Log.e(TAG, "current bo:" + params.bottomMargin + ",target:" + b);
        if (params.bottomMargin != b) {
            post(new BottomMarginUpdater(this, params, b));
        }
    }

    /**
     * The same listener serves both the send button and the keyboard's Done action. Null turns
     * both off.
     */
    public void setOnSendClickListener(View.OnClickListener listener) {
        sendClickListener = listener;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Moves the cursor to the end of the new text. Null input clears the field and leaves the
     * cursor at 0.
     */
    public void setInput(String input) {
        editText.setText(input);
        int length = 0;
        if (input != null) {
            length = input.length();
        }
        editText.setSelection(length);
    }

    private void showKeyboard() {
        // Any exception from the input method service is swallowed, so a failed request leaves the
        // view as it was.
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
     * The cursor appears at once, while the keyboard request is posted on this view with a 100 ms
     * delay.
     */
    private void enterEditMode() {
        editText.setCursorVisible(true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 100);
    }

    /**
     * Called from the layout listener once the keyboard is seen to close.
     */
    private void exitEditMode() {
        editText.setCursorVisible(false);
        setFocusable(false);
    }

    /**
     * Does nothing while the last layout showed the keyboard up.
     */
    public void enterEditModeIfIdle() {
        if (!keyboardShown) {
            enterEditMode();
        }
    }

    /**
     * Asks to hide the keyboard only when the last layout reported it shown.
     */
    public void hideKeyboardIfShown() {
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

    public EditText getInputEdit() {
        return editText;
    }
}
