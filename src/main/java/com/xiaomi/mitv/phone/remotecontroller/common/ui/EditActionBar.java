/*
 * Sets the title, the left and right button listeners and the right button's label on a bar whose
 * children come from its layout and are found by id on each call, with no state kept here; the
 * right button is made visible only when setRightActionTitle gets a positive id.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

public class EditActionBar extends RelativeLayout {

    public EditActionBar(Context context) {
        this(context, null);
    }

    public EditActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void hideRightButton() {
        this.findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
    }

    public final void setClickListeners(View.OnClickListener backAction, View.OnClickListener rightAction) {
        this.findViewById(R.id.btn_left).setOnClickListener(backAction);
        this.findViewById(R.id.btn_right).setOnClickListener(rightAction);
    }

    /**
     * A non-positive id leaves both the text and the visibility unchanged, so this cannot hide the
     * button.
     */
    public void setRightActionTitle(int titleRes) {
        TextView rightBtn = (TextView) findViewById(R.id.btn_right);
        if (titleRes > 0) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText(titleRes);
        }
    }

    /**
     * The title view is found with an id from the support compat R class; a 0 id, or null or empty
     * text, leaves the title unchanged.
     */
    public void setTitle(int resId) {
        if (resId != 0) ((TextView) this.findViewById(android.support.compat.R.id.title)).setText(resId);
    }

    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) ((TextView) this.findViewById(android.support.compat.R.id.title)).setText(title);
    }
}
