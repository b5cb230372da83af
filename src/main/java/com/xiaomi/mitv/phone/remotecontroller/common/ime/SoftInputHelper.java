/*
 * Tracks whether the soft keyboard is up for one view by comparing the window's visible frame
 * bottom with a baseline bottom. The constructor registers a layout listener, so every layout pass
 * of the view runs updateKeyboardState. The first pass records the baseline, and later passes flip
 * keyboardShown when the visible bottom moves above the baseline or returns to it. The keyboard
 * rectangle is captured once, on the first detected show. Showing and hiding go through the
 * InputMethodManager.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ime;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SoftInputHelper {
    private static final String TAG = "IMEManager";
    final View view;
    private final InputMethodManager inputMethodManager;
    Rect visibleFrame;
    /**
     * -1 means no baseline yet; the first state update stores the visible frame bottom here and
     * keeps it for the life of the helper.
     */
    int fullBottom = -1;
    boolean keyboardShown = false;
    OnKeyboardStateListener listener;
    Rect keyboardFrame;

    public interface OnKeyboardStateListener {
        void onKeyboardStateChanged();
    }

    private SoftInputHelper(View view) {
        this.view = view;
        inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateKeyboardState();
            }
        });

        visibleFrame = new Rect();
        keyboardFrame = new Rect();
        // A bottom of -1 marks the keyboard frame as not yet captured, so only the first detected
        // show fills it in.
        keyboardFrame.bottom = -1;
    }

    private void updateKeyboardState() {
        view.getWindowVisibleDisplayFrame(visibleFrame);

        // If the keyboard is already up on the first pass, the shortened bottom becomes the
        // baseline, and a show is detected only if the bottom later drops below it.
        if (fullBottom == -1) {
            fullBottom = visibleFrame.bottom;
        }

        // Example: baseline 1920 and visible bottom 1100 mark the keyboard shown, and the first
        // time this happens the frame is stored as top 1100, bottom 1920, a height of 820.
        if (visibleFrame.bottom < fullBottom && !keyboardShown) {
            keyboardShown = true;
            if (keyboardFrame.bottom == -1) {
                keyboardFrame.bottom = fullBottom;
                keyboardFrame.top = visibleFrame.bottom;
                keyboardFrame.left = visibleFrame.left;
                keyboardFrame.right = visibleFrame.right;
            }
            if (listener != null) {
            }
        } else if (visibleFrame.bottom == fullBottom && keyboardShown) {
            keyboardShown = false;
        }
    }


    /**
     * Uses the window token of the activity's focused view; with no focused view the exception is
     * caught and printed, and nothing is hidden.
     */
    private static void hideSoftInput(Activity activity) {
        try {
            ((InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE)))
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListener(OnKeyboardStateListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the same baseline and show/hide checks as the instance method, but on the helper passed
     * in.
     */
    private static void updateKeyboardState(SoftInputHelper imeHelper) {
        imeHelper.view.getWindowVisibleDisplayFrame(imeHelper.visibleFrame);

        if (imeHelper.fullBottom == -1) {
            imeHelper.fullBottom = imeHelper.visibleFrame.bottom;
        }

        if (imeHelper.visibleFrame.bottom < imeHelper.fullBottom && !imeHelper.keyboardShown) {
            imeHelper.keyboardShown = true;
            if (imeHelper.keyboardFrame.bottom == -1) {
                imeHelper.keyboardFrame.bottom = imeHelper.fullBottom;
                imeHelper.keyboardFrame.top = imeHelper.visibleFrame.bottom;
                imeHelper.keyboardFrame.left = imeHelper.visibleFrame.left;
                imeHelper.keyboardFrame.right = imeHelper.visibleFrame.right;
            }
            if (imeHelper.listener != null) {
            }
        } else if (imeHelper.visibleFrame.bottom == imeHelper.fullBottom && imeHelper.keyboardShown) {
            imeHelper.keyboardShown = false;
        }

    }

    /**
     * The hide flag HIDE_NOT_ALWAYS means a keyboard shown with SHOW_FORCED is not hidden by this
     * toggle.
     */
    private static void toggleSoftInput2(Activity activity) {
        ((InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE)))
                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private boolean isKeyboardShown() {
        return keyboardShown;
    }

    private void showKeyboard() {
        inputMethodManager.showSoftInput(view, 0);
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns the stored Rect itself, so changes made by a caller change the helper's frame.
     */
    private Rect getKeyboardFrame() {
        return keyboardFrame;
    }

}
