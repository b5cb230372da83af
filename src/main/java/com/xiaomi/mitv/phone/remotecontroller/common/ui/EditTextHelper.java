/*
 * Wraps one EditText by installing its own editor-action, text, focus, touch and layout listeners
 * in the constructor, each of which applies a rule and then forwards to an optional
 * caller-supplied listener stored in a field. Text is cut to maxLength after each change. The hint
 * switches between focusHint and normalHint on focus changes, or on keyboard visibility when
 * hintOnFocus is false. Keyboard visibility is inferred in checkWindowSize by comparing the
 * window's visible frame bottom with the first bottom ever seen, and the first shrink also fixes
 * keyboardRect. showKeyboard and hideKeyboard change focusability and focus together with the
 * input method.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

public final class EditTextHelper {
    public static final String TAG = "EditTextHelper";
    final EditText editText;
    private final InputMethodManager inputMethodManager;
    boolean hideOnAction = true;
    /**
     * Upper bound on text length, enforced in afterTextChanged; with the default of 1, only the
     * first character survives an edit.
     */
    int maxLength = 1;
    /**
     * Start offset of the most recent change, taken from onTextChanged.
     */
    int changeStart = 0;
    View.OnFocusChangeListener focusChangeListener;
    TextWatcher textWatcher;
    private HideCallback hideCallback;
    ImeActionCallback imeActionCallback;
    LayoutCallback layoutCallback;
    TextView.OnEditorActionListener editorActionListener;
    private View.OnTouchListener touchListener;
    boolean hintOnFocus = false;
    String focusHint = "";
    /**
     * Hint restored when focus or the keyboard goes away; it is read from application resources,
     * so the application instance must exist before construction.
     */
    String normalHint = XMRCApplication.getInstance().getResources().getString(R.string.please_enter);
    /**
     * True from the layout pass that sees the visible frame shrink until the one that sees it
     * return to normalBottom.
     */
    boolean keyboardShown = false;
    private boolean keyboardWasShown = false;
    /**
     * -1 means no frame has been measured yet; the first checkWindowSize call replaces it.
     */
    int normalBottom = -1;
    /**
     * Buffer reused on every layout change, filled by getWindowVisibleDisplayFrame.
     */
    final Rect windowRect;
    /**
     * Keyboard area captured once; a bottom of -1 marks it as not yet measured.
     */
    final Rect keyboardRect;
    private TextWatcher textChangeWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (s != null) {
                new StringBuilder("before, length: ").append(s.length()).append(", start: ").append(start).append(", after: ").append(after).append(", count: ").append(count);
            }
            if (EditTextHelper.this.textWatcher != null) {
                EditTextHelper.this.textWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                new StringBuilder("on, length: ").append(s.length()).append(", start: ").append(start).append(", before: ").append(before).append(", count: ").append(count);
                // Saved before the delegate runs, so a delegate reading changeStart sees the
                // offset of this edit.
                EditTextHelper.this.changeStart = start;
            }
            if (EditTextHelper.this.textWatcher != null) {
                EditTextHelper.this.textWatcher.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public final void afterTextChanged(Editable s) {
            if (s != null) {
                new StringBuilder("after, limit: ").append(EditTextHelper.this.maxLength).append(", length: ").append(s.length()).append(", text: ").append(s);
                // Example with maxLength 3: typing "abcd" gives delete(3, 4) and leaves "abc".
                // That edit re-enters this watcher, which now sees length 3 and deletes the empty
                // range 3..3, so the recursion stops. A maxLength of 0 clears the text.
                if (s.length() >= EditTextHelper.this.maxLength) {
                    s.delete(EditTextHelper.this.maxLength, s.length());
                }
            }
            // The delegate receives the already truncated text.
            if (EditTextHelper.this.textWatcher != null) {
                EditTextHelper.this.textWatcher.afterTextChanged(s);
            }
        }
    };
    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            int imeActionId = EditTextHelper.this.editText.getImeActionId();
            new StringBuilder("actionId: ").append(actionId).append(", imeActionId: ").append(imeActionId);
            // Only the action id configured on the EditText is handled here; any other id goes
            // straight to editorActionListener.
            if (actionId == imeActionId) {
                if (EditTextHelper.this.hideOnAction) {
                    EditTextHelper.this.hideKeyboard();
                }
                // When an imeActionCallback exists, its result is returned and
                // editorActionListener is not consulted for this action; true marks the action as
                // consumed.
                if (EditTextHelper.this.imeActionCallback != null) {
                    return EditTextHelper.this.imeActionCallback.onImeAction();
                }
            }
            if (EditTextHelper.this.editorActionListener != null) {
                return EditTextHelper.this.editorActionListener.onEditorAction(v, actionId, event);
            }
            return false;
        }
    };
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            // With hintOnFocus false, focus leaves the hint alone and checkWindowSize switches it
            // by keyboard visibility instead.
            if (EditTextHelper.this.hintOnFocus) {
                if (hasFocus) {
                    EditTextHelper.this.editText.setHint(EditTextHelper.this.focusHint);
                } else {
                    EditTextHelper.this.editText.setHint(EditTextHelper.this.normalHint);
                }
            }
            if (EditTextHelper.this.focusChangeListener != null) {
                EditTextHelper.this.focusChangeListener.onFocusChange(v, hasFocus);
            }
        }
    };

    private int getMaxLength() {
        return this.maxLength;
    }

    private void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    private void setFocusHint(String text) {
        this.focusHint = text;
    }

    private void setNormalHint(String text) {
        this.normalHint = text;
    }

    private void setHintOnFocus(boolean hint) {
        this.hintOnFocus = hint;
    }

    private void setHideOnAction(boolean hide) {
        this.hideOnAction = hide;
    }

    private void setTextWatcher(TextWatcher watcher) {
        this.textWatcher = watcher;
    }

    private void setFocusListener(View.OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    private void setTouchListener(View.OnTouchListener touchListener) {
        // A non-null listener replaces the ACTION_DOWN handler installed by the constructor, so
        // touches no longer open the keyboard through it; null keeps the existing handler.
        this.touchListener = touchListener;
        if (this.touchListener != null) {
            this.editText.setOnTouchListener(this.touchListener);
        }
    }

    private void setEditorActionListener(TextView.OnEditorActionListener listener) {
        this.editorActionListener = listener;
    }

    private void setImeActionCallback(ImeActionCallback callback) {
        this.imeActionCallback = callback;
    }

    private void setHideCallback(HideCallback callback) {
        this.hideCallback = callback;
    }

    private void setLayoutCallback(LayoutCallback callback) {
        this.layoutCallback = callback;
    }

    public EditTextHelper(EditText editText) {
        this.editText = editText;
        this.editText.setOnEditorActionListener(this.editorListener);
        this.editText.addTextChangedListener(this.textChangeWatcher);
        this.editText.setOnFocusChangeListener(this.focusListener);
        this.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_DOWN keeps the gesture from the EditText itself, so focus and
                // the keyboard come from showKeyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EditTextHelper.this.showKeyboard();
                    return true;
                }
                return false;
            }
        });
        this.editText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Every layout pass of the EditText re-runs keyboard detection, which is how
                // keyboardShown stays current.
                EditTextHelper.this.checkWindowSize();
            }
        });
        this.editText.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (oldFocus != null) {
                    Log.e(EditTextHelper.TAG, "old focus: " + oldFocus.getClass().getSimpleName());
                } else {
                    Log.e(EditTextHelper.TAG, "old focus: null");
                }
                if (newFocus != null) {
                    Log.e(EditTextHelper.TAG, "new focus: " + newFocus.getClass().getSimpleName());
                } else {
                    Log.e(EditTextHelper.TAG, "new focus: null");
                }
            }
        });
        this.inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.windowRect = new Rect();
        this.keyboardRect = new Rect();
        // Sentinel so that checkWindowSize records the keyboard bounds only on the first detected
        // shrink.
        this.keyboardRect.bottom = -1;
    }

    private void saveKeyboardState() {
        new StringBuilder("keyboard status: ").append(this.keyboardShown);
        // Paired with toggleKeyboard, which shows or hides the keyboard to match the state
        // recorded here.
        this.keyboardWasShown = this.keyboardShown;
    }

    private void toggleKeyboard() {
        if (this.keyboardWasShown) {
            showKeyboard();
        } else {
            hideKeyboard();
        }
    }

    public final void showKeyboard() {
        // Focusability and focus are set before asking the input method, so the view passed to
        // showSoftInput is the focused one.
        setFocusState(true);
        this.inputMethodManager.showSoftInput(this.editText, 0);
    }

    public final void hideKeyboard() {
        // The keyboard is dismissed through the window token first; then focus is cleared and
        // focusability turned off, undoing showKeyboard.
        this.inputMethodManager.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
        setFocusState(false);
    }

    private void addTextWatcher() {
        this.editText.addTextChangedListener(this.textChangeWatcher);
    }

    private void removeTextWatcher() {
        this.editText.removeTextChangedListener(this.textChangeWatcher);
    }

    private void setFocusState(boolean isFocused) {
        this.editText.setFocusable(isFocused);
        this.editText.setFocusableInTouchMode(isFocused);
        if (isFocused) {
            this.editText.requestFocus();
        } else {
            this.editText.clearFocus();
        }
    }

    /**
     * Returns null only when the EditText reports no Editable.
     */
    private String getText() {
        if (this.editText.getText() != null) {
            return this.editText.getText().toString();
        }
        return null;
    }

    private Rect getKeyboardRect() {
        return this.keyboardRect;
    }

    private boolean isKeyboardShown() {
        return this.keyboardShown;
    }

    // Detects the soft keyboard by comparing the visible frame bottom with the first observed bottom.
    private void checkWindowSize() {
        this.editText.getWindowVisibleDisplayFrame(this.windowRect);
        // Only the first measured bottom becomes the baseline, so it reflects the keyboard-free
        // size only if the first layout happens while the keyboard is hidden.
        if (this.normalBottom == -1) {
            this.normalBottom = this.windowRect.bottom;
        }
        new StringBuilder("window rect: ").append(this.windowRect).append(", normal bottom: ").append(this.normalBottom);
        // Example: a baseline of 1920 and a visible bottom of 1100 mark the keyboard as shown. The
        // first time, they also set keyboardRect to top 1100 and bottom 1920 with the frame's left
        // and right, an area 820 pixels tall.
        if (this.windowRect.bottom < this.normalBottom && !this.keyboardShown) {
            this.keyboardShown = true;
            if (this.keyboardRect.bottom == -1) {
                this.keyboardRect.bottom = this.normalBottom;
                this.keyboardRect.top = this.windowRect.bottom;
                this.keyboardRect.left = this.windowRect.left;
                this.keyboardRect.right = this.windowRect.right;
            }
            // When hintOnFocus is false, keyboard visibility rather than focus picks the hint.
            if (!this.hintOnFocus) {
                this.editText.setHint(this.focusHint);
            }
            if (this.layoutCallback != null) {
            }
        } else if (this.windowRect.bottom == this.normalBottom && this.keyboardShown) {
            // The keyboard counts as hidden only when the bottom exactly equals the baseline; a
            // partial recovery leaves keyboardShown true.
            this.keyboardShown = false;
            if (!this.hintOnFocus) {
                this.editText.setHint(this.normalHint);
            }
        }
    }

    /**
     * Its return value becomes onEditorAction's result, so true reports the IME action as handled.
     */
    public interface ImeActionCallback {
        boolean onImeAction();
    }

    public interface HideCallback {
        void onHidden();
    }

    public interface LayoutCallback {
        void onLayoutChanged();
    }
}
