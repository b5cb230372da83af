package com.evlerio.phone.remotecontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The pager title strip built from tab texts (a TextView a tab) rather than ready-made tab views. */
public class PagerTitle extends PagerTitleV2 {
    private float textSize;

    public PagerTitle(Context context) {
        super(context);
    }

    public PagerTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The tabs' text size, a dimension resource (set before setTabs). */
    public void setTabTextSize(int dimenRes) {
        textSize = getResources().getDimension(dimenRes);
    }

    public void setTabs(CharSequence[] titles) {
        List<View> tabs = new ArrayList<>();
        for (CharSequence title : titles) {
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setGravity(android.view.Gravity.CENTER);
            tab.setMinHeight(getResources().getDimensionPixelSize(com.evlerio.flvuk.remotecontroller.R.dimen.finger_size)); // a finger's size
            tab.setTextColor(getResources().getColorStateList(com.evlerio.flvuk.remotecontroller.R.color.tab_text, null)); // the current tab (selected) apart
            if (textSize > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            tabs.add(tab);
        }
        setTabs(tabs);
    }
}
