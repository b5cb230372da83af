/*
 * Supplies PairView with a centered TextView as its back view and exposes setters for its text,
 * color and size.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 后面是 TextView 的 PairView.
 */
public abstract class TextBackPairView extends PairView {

    private TextView backTextView;

    public TextBackPairView(Context context) {
        super(context);
    }

    public TextBackPairView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getBackView() {
        // Created once on first request and then reused. The setters below dereference it, so they
        // work only after this has run.
        if (backTextView == null) {
            backTextView = new TextView(getContext());
            backTextView.setGravity(Gravity.CENTER);
        }
        return backTextView;
    }

    public void setBackText(int resId) {
        backTextView.setText(resId);
    }

    public void setBackText(CharSequence text) {
        backTextView.setText(text);
    }

    public void setBackTextColor(int color) {
        backTextView.setTextColor(color);
    }

    /**
     * 字体大小(像素)
     */
    public void setBackTextSize(float size) {
        // setTextSize(float) takes sp, so the pixel size is divided by scaledDensity: 30 px at
        // scaledDensity 2 becomes 15 sp, which renders as 30 px.
        Resources resources = getContext().getResources();
        float scale = resources.getDisplayMetrics().scaledDensity;
        backTextView.setTextSize(size / scale);
    }
}
