/*
 * Adds a centered TextView as the front view, next to the back text view from TextBackPairView.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 前后都是TextView的PairView.
 */
public class TextTextPairView extends TextBackPairView {

    private TextView frontTextView;

    private TextTextPairView(Context context) {
        super(context);
    }

    public TextTextPairView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getFrontView() {
        // Built lazily like the back view, so the front setters below need this to have run first.
        if (frontTextView == null) {
            frontTextView = new TextView(getContext());
            frontTextView.setGravity(Gravity.CENTER);
        }
        return frontTextView;
    }

    public void setFrontText(CharSequence text) {
        frontTextView.setText(text);
    }

    public void setFrontTextColor(int color) {
        frontTextView.setTextColor(color);
    }

    public void setFrontTextSize(float size) {
        // The size goes straight to setTextSize, so it is read as sp rather than converted from
        // pixels as setBackTextSize does.
        frontTextView.setTextSize(size);
    }
}
