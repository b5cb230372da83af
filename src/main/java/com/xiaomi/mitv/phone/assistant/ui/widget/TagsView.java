/*
 * A FlowLayout of tag labels: setTags appends one centred, clickable TextView per string. The text
 * color, text size and click listener are kept in fields, so each setter applies its value to the
 * existing labels and to labels added later.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

import java.util.ArrayList;

public class TagsView extends FlowLayout {
    private static final String TAG = "TagsView";

    private Context mContext;

    private OnClickListener mClickListener;
    /**
     * ARGB color with full alpha; the constructor sets this same value.
     */
    private static final int TXT_COLOR = 0xFF333333;
    private int mTxtColor =  TXT_COLOR;
    private float mTxtSize;

    public TagsView(Context context) {
        this(context, null);
    }

    public TagsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mTxtColor = 0xFF333333;
        // A pixel dimension, later applied with COMPLEX_UNIT_PX so it is not scaled again.
        mTxtSize = getResources().getDimensionPixelSize(R.dimen.margin_42);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Passing the listener already held does nothing. Otherwise the listener goes to every
        // current label, not to this layout, since super is not called.
        if (mClickListener != l) {
            mClickListener = l;
            final int size = getChildCount();
            for (int i = 0; i < size; i++) {
                final View view = getChildAt(i);
                view.setOnClickListener(l);
            }
        }
    }

    public void setTags(ArrayList<String> tagList) {
        // One LayoutParams object is shared by every label from this call, giving each the same
        // margin_10 margin on all four sides.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int margin = getResources().getDimensionPixelSize(R.dimen.margin_10);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.topMargin = margin;
        lp.bottomMargin = margin;

        // Appends without removing earlier labels, so repeated calls or repeated strings add more
        // labels. A null list throws NullPointerException.
        for (int i = 0; i < tagList.size(); i++) {
            TextView tv = new TextView(mContext);
            tv.setText(tagList.get(i));
            // The tag holds the string, so a click listener can tell which label was tapped.
            tv.setTag(tagList.get(i));
            tv.setTextColor(mTxtColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
            tv.setBackgroundResource(R.drawable.tag_box_selector);
            tv.setMinHeight(getResources().getDimensionPixelSize(R.dimen.finger_size)); // a finger's size
            tv.setOnClickListener(mClickListener);
            tv.setGravity(Gravity.CENTER);
            addView(tv, lp);
        }
    }

    public void setTextColor(int color) {
        mTxtColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            // Assumes every child is a TextView; any other child throws ClassCastException.
            TextView tv = (TextView) getChildAt(i);
            if(null != tv) {
                tv.setTextColor(mTxtColor);
            }
        }
    }

    public void setTextSize(float textSize) {
        // Pixels, matching the unit used in setTags.
        mTxtSize = textSize;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            if(null != tv) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
            }
        }
    }
}
