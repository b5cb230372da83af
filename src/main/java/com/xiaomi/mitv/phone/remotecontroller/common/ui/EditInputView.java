/*
 * Builds a text-entry panel in code: a bottom bar (baseView) that receives the confirm, switch and
 * control-view setters, and above it a container holding the edit text, a hint over the same area,
 * a remaining-length counter and a centred volume indicator. onMeasure infers whether the keyboard
 * is showing by comparing the window's visible frame bottom with the first bottom it saw, and
 * shares keyboardShown and keyboardHeight with onLayout. onLayout then raises the bottom bar to
 * sit on the keyboard and gives the container the space above it. Keyboard state changes go to the
 * bottom bar and an optional listener, and an inner text watcher enforces maxLength while
 * forwarding every event to a caller-supplied watcher.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

public class EditInputView extends RelativeLayout {
    /**
     * Receives true when the keyboard is detected as shown and false when hidden, plus one call
     * with the starting state on the first measure that sees a non-zero frame.
     */
    public interface ImeStatusListener {
        void onImeVisibilityChanged(boolean visible);
    }

    /**
     * 展示在Layout尾部
     */
    private static final int ID_BASE_VIEW = 10;
    /**
     * 展示在Layout头部
     */
    private static final int ID_INPUT_CONTAINER = 11;

    private BaseEditInputView baseView;
    private RelativeLayout inputLayout;
    public RCEditText editText;
    private TextWatcher textWatcher;
    private TextView hintView;//显示输入提示信息
    public TextView counterView;
    private SpeechVolumeView volumeView;
    private ImeStatusListener imeListener;


    /**
     * Inside the input container, the edit text and the hint are placed above the view with this
     * id.
     */
    private static final int ID_COUNTER_VIEW = 12;
    /**
     * A new value from setMaxTextLength only takes effect at the next text change.
     */
    private int maxLength = 100;
    /**
     * Text last passed to setInputText, held until the watcher sees exactly this text and moves
     * the cursor to its end.
     */
    private String inputText;

    public EditInputView(Context context) {
        super(context);
        initViews(context);
    }

    public EditInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public EditInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private static int getSpecSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int measureSize = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY: {
                return measureSize;
            }
            case MeasureSpec.AT_MOST: {
                return measureSize;
            }
            default:
                return 0;
        }
    }

    /**
     * Children are added in a fixed order: the bottom bar, then the input container, then inside
     * it the counter, the edit text, the hint and the volume view, which draws on top. Every
     * constructor calls this, and the other methods rely on all these fields being set here.
     */
    private void initViews(Context context) {
        RelativeLayout.LayoutParams params_baseview = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params_baseview.addRule(ALIGN_PARENT_BOTTOM);//baseview 底部对齐
        baseView = new BaseEditInputView(context);
        baseView.setId(ID_BASE_VIEW);
        addView(baseView, params_baseview);

        RelativeLayout.LayoutParams params_inputview = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params_inputview.addRule(ALIGN_PARENT_TOP);
        inputLayout = new RelativeLayout(context);
        inputLayout.setId(ID_INPUT_CONTAINER);
        addView(inputLayout, params_inputview);

        int margin30 = (int) getResources().getDimension(R.dimen.margin_30);
        float textsize48 = getResources().getDimension(R.dimen.text_size_48);

        RelativeLayout.LayoutParams params_counter_view = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params_counter_view.addRule(ALIGN_PARENT_RIGHT);
        params_counter_view.addRule(ALIGN_PARENT_BOTTOM);
        counterView = new TextView(context);
        counterView.setId(ID_COUNTER_VIEW);
        counterView.setTextColor(Color.parseColor("#aaaaaa"));
        counterView.setGravity(Gravity.CENTER);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            counterView.setPaddingRelative(0, 0, margin30, 0);
        }else{
            counterView.setPadding(0,0,margin30,0);
        }
        counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize48);
        // The counter starts GONE, so the watcher's text only shows once a caller makes it visible
        // through the public field.
        counterView.setVisibility(View.GONE);
        inputLayout.addView(counterView, params_counter_view);

        float textsize = getResources().getDimension(R.dimen.text_size_54);

        this.editText = new RCEditText(context);
        LayoutParams params_edittext = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params_edittext.addRule(ABOVE, ID_COUNTER_VIEW);
        // The edit text in use is inflated from rc_edittext and then added with the
        // fill-above-counter params.
        this.editText = (RCEditText) LayoutInflater.from(getContext()).inflate(R.layout.rc_edittext, null);
        inputLayout.addView(editText, params_edittext);

        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hintView.setPaddingRelative(margin30, margin30, margin30, margin30);
        } else {
            hintView.setPadding(margin30, margin30, margin30, margin30);
        }
        hintView.setTextColor(Color.parseColor("#aaaaaa"));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        // Reusing the edit text's params makes the hint cover the same region, and being added
        // later it draws over the edit text.
        inputLayout.addView(hintView, params_edittext);

        int volumeSize = (int) getResources().getDimension(R.dimen.margin_339);
        LayoutParams params_voice_view = new LayoutParams(volumeSize, volumeSize);
        params_voice_view.addRule(CENTER_IN_PARENT);
        params_baseview.addRule(ABOVE, ID_BASE_VIEW);
        volumeView = new SpeechVolumeView(context);
        volumeView.setVisibility(View.INVISIBLE);
        inputLayout.addView(volumeView, params_voice_view);

        // The inner watcher is registered once and reads textWatcher on each callback, so the
        // outer watcher can be swapped at any time.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
                // The caller's watcher has already run, so it sees the text before trimming. With
                // maxLength 100: a length of 40 leaves 60 and that count is shown; a length of 0
                // leaves 100, equal to maxLength, so the counter is cleared; a length of 103
                // leaves -3, which shows the limit message, and the delete trims positions 100 to
                // 103. That delete runs this watcher again, which sees a length of 100.
                int afterTextLength = maxLength - s.length();
                if (afterTextLength <= 0) {
                    counterView.setText("已达最大输入字数");

                    s.delete(maxLength, s.length());
                } else if (afterTextLength == maxLength) {
                    counterView.setText("");
                } else {
                    counterView.setText("还可以输入" + afterTextLength + "个字");
                }

                // setInputText assigns inputText before setText, so the resulting change matches
                // here: the cursor goes to the end and the marker is cleared. Any other text
                // leaves the marker set.
                String curText = s.toString();
                //外界修改了输入内容，重置光标
                if (curText != null && curText.equals(inputText)) {
                    inputText = null;
                    editText.setSelection(s.length());
                }
            }
        });
        // imeRect.bottom stays -1 only until the first onLayout overwrites it.
        windowFrame = new Rect();
        imeRect = new Rect();
        imeRect.bottom = -1;
    }


    /**
     * onMeasure flips this and onLayout reads it to decide where the bottom bar sits.
     */
    private boolean keyboardShown = false;
    /**
     * Records the state setInputAbove last applied, so repeated calls with the same value do
     * nothing.
     */
    private boolean inputAbove = true;
    /**
     * Frame bottom from the first measure with a non-zero frame, treated as the height without the
     * keyboard; it is never updated afterwards.
     */
    private int fullHeight = 0;
    /**
     * Taken once, from the first keyboard detected, and reused for every later showing.
     */
    private int keyboardHeight = 0;
    private Rect windowFrame;
    private int baseHeight;

    public void setInputEnable(boolean enable) {
        editText.setEnabled(enable);
    }

    public void setInputTextSize(int size) {
        this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setInputTextColor(int color) {
        this.editText.setTextColor(color);
    }

    public void setFocusEnable(boolean enable) {
        editText.setFocusable(enable);
        editText.setFocusableInTouchMode(enable);
    }

    /**
     * The field is set before setText so the text-change callback that setText triggers can
     * recognise this text and move the cursor.
     */
    public void setInputText(String text) {
        inputText = text;
        this.editText.setText(text);
    }

    public void setHintText(String text) {
        this.hintView.setText(text);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        this.editText.setOnEditorActionListener(l);
    }

    public String getInputText() {
        if (this.editText.getText() != null) {
            return this.editText.getText().toString();
        }
        return null;
    }

    public void setKeyboardDrawable(int drawableRes) {
        baseView.setKeyboardDrawable(drawableRes);
    }

    public void setSpeechDrawable(int drawableRes) {
        baseView.setSpeechDrawable(drawableRes);
    }

    public void setVolume(int volume) {
        volumeView.setVolume(volume);
    }

    public void setMaxVolume(int maxVolume) {
        volumeView.setMaxVolume(maxVolume);
    }

    public void showVolume() {
        if (volumeView.getVisibility() != View.VISIBLE)
            volumeView.setVisibility(View.VISIBLE);
    }

    public void hideVolume() {
        if (volumeView.getVisibility() != View.INVISIBLE)
            volumeView.setVisibility(View.INVISIBLE);
    }

    private void animateHint(String text, Animator animator) {
        hintView.setText(text);
        hintView.clearAnimation();
        animator.setTarget(hintView);
        animator.start();
    }

    private void updateImeState(boolean imeShown) {
        this.baseView.onImeVisibilityChanged(imeShown);
        if (this.imeListener != null) {
            this.imeListener.onImeVisibilityChanged(imeShown);
        }
    }

    /**
     * Read from resources on first use and cached; a dimension that resolves to 0 is read again on
     * every call.
     */
    private int getCuHeight() {
        if (baseHeight == 0) {
            baseHeight = (int) getResources().getDimension(R.dimen.margin_150);

        }
        return baseHeight;
    }


    private Rect imeRect;

    /**
     * Both children are placed by hand, without the RelativeLayout rules. With the keyboard shown,
     * the bar's bottom rises to b minus keyboardHeight. For example, b of 1920, keyboardHeight of
     * 800 and a bar measured at 150 put the bar from 970 to 1120 and the container from t to 970.
     * With the keyboard hidden, the bar runs from 1770 to 1920.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        /*计算layout位置*/

        imeRect.bottom = b;
        imeRect.top = b - keyboardHeight;
        imeRect.left = l;
        imeRect.right = r;

        int BBottom = b;

        if (keyboardShown) {
            if (imeRect.top < b)
                BBottom = imeRect.top;
        }

        new StringBuilder("onlayout,top:").append(t).append(",bottom :").append(b).
                append(",imebottom:").append(imeRect.bottom).append(",imetop:").append(imeRect.top);

        int TTop = BBottom - baseView.getMeasuredHeight();

        /*设置layout位置 top right bottom left*/
        new StringBuilder("targetBottom(").append(BBottom).
                append("),inputmeasureh(").append(inputLayout.getMeasuredHeight()).
                append("),basemeasureheight(").append(baseView.getMeasuredHeight()).append(")");
        baseView.layout(l, TTop, r, BBottom);
        inputLayout.layout(l, t, r, TTop);
    }

    /**
     * EXACTLY and AT_MOST both give the spec size, and UNSPECIFIED gives 0, which onMeasure then
     * reports as its own size.
     */
    private static int getSpecSizeOrZero(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int measureSize = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.EXACTLY:
                return measureSize;
            case MeasureSpec.AT_MOST:
                return measureSize;
            default:
                return 0;
        }
    }

    private boolean firstMeasure = true;


    /**
     * Keyboard changes are detected before any child is sized, because the sizes depend on
     * keyboardShown. Example: with fullHeight 1920 and a frame bottom of 1120, the keyboard is
     * marked shown and keyboardHeight becomes 800. A height spec of 1920 and a bar of 150 then
     * give the container 1920-800-150 = 970, in the parent's mode. Only a bottom back at exactly
     * 1920 marks the keyboard hidden.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        getWindowVisibleDisplayFrame(windowFrame);
        // widthSpecSize holds the size from heightMeasureSpec and becomes the measured height;
        // measureWidth comes from the width spec.
        int widthSpecSize = getSpecSizeOrZero(heightMeasureSpec);
        int measureWidth = getSpecSizeOrZero(widthMeasureSpec);

        // Before this runs, fullHeight is 0, so neither branch below can fire; afterwards, the
        // comparison uses the recorded bottom.
        if (firstMeasure && windowFrame.bottom != 0) {
            fullHeight = windowFrame.bottom;
            updateImeState(keyboardShown);
            firstMeasure = false;
        }
        if (windowFrame.bottom < fullHeight && !keyboardShown) {
            keyboardShown = true;
            updateImeState(keyboardShown);
            if (keyboardHeight == 0)
                keyboardHeight = fullHeight - windowFrame.bottom;
        } else if (windowFrame.bottom == fullHeight && keyboardShown) {
            keyboardShown = false;
            updateImeState(keyboardShown);
        }
/*计算layout大小,并递归计算子View布局*/
        if (keyboardShown) {
            baseView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getCuHeight(),
                    MeasureSpec.getMode(heightMeasureSpec)));
            inputLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(widthSpecSize - keyboardHeight - getCuHeight(),
                    MeasureSpec.getMode(heightMeasureSpec)));
        } else {
            baseView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getCuHeight(),
                    MeasureSpec.getMode(heightMeasureSpec)));
            inputLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(widthSpecSize - getCuHeight(),
                    MeasureSpec.getMode(heightMeasureSpec)));
        }

        setMeasuredDimension(measureWidth, widthSpecSize);
    }

    /**
     * After a change, the edit text, hint and counter are enabled when isAbove is true and
     * disabled when it is false.
     */
    public void setInputAbove(boolean isAbove) {
        if (inputAbove != isAbove) {
            if (inputAbove) {
                editText.setEnabled(false);
                hintView.setEnabled(false);
                counterView.setEnabled(false);
            } else {
                editText.setEnabled(true);
                hintView.setEnabled(true);
                counterView.setEnabled(true);
            }
            inputAbove = isAbove;
        }
    }

    public void setConfirmClickAction(View.OnClickListener onClickListener) {
        this.baseView.setConfirmClickAction(onClickListener);
    }

    public void setSwitchAction(View.OnClickListener onClickListener) {
        this.baseView.setSwitchAction(onClickListener);
    }

    public void getControlView() {
        this.baseView.getControlView();
    }

    public void setControlView(View controlView) {
        this.baseView.setControlView(controlView);
    }

    /**
     * Text already longer than the new limit is only trimmed at the next text change.
     */
    public void setMaxTextLength(int maxLength) {
        this.maxLength = maxLength;
    }

    private void hideCounter() {
        counterView.setVisibility(View.GONE);
    }

    private void focusEditText() {
        this.editText.requestFocus();
    }

    public void setSelection(int position) {
        this.editText.setSelection(position);
    }

    public void setIMEStatusChangeListener(ImeStatusListener imeStatusChangeListener) {
        this.imeListener = imeStatusChangeListener;
    }

    /**
     * Replaces any earlier watcher, and null stops the forwarding.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    public EditText getEditText() {
        return editText;
    }
}
