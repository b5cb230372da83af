/*
 * Shows a vertical card that adds every adapter item as a direct child instead of using a
 * recycling list. The items sit between a fixed header and an optional "more" button. Children are
 * ordered as title at index 0, divider at 1, one view per item from index 2, then the more button
 * last once showMoreButton has created it. removeDataViews, notifyDataChanged and setAdapter all
 * compute index ranges from that order. setAdapter rebuilds every item view, while
 * notifyDataChanged rebinds existing views and then adds or removes views to match the new count.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

public class AdapterViewContainer extends LinearLayout {
    public TextView titleView;
    private Adapter adapter;
    /**
     * May be null; the more button's click handler then does nothing.
     */
    OnClickListener moreClickListener;
    public Button moreButton;
    public View dividerView;

    public AdapterViewContainer(Context context) {
        super(context);
        initViews(context);
    }

    public AdapterViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AdapterViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LinearLayout.LayoutParams params;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.card);
        // The same side margin is used for the title's left edge and both edges of the divider.
        int dimensionPixelOffset = (int) context.getResources().getDimension(R.dimen.margin_35);
        titleView = new TextView(context);
        titleView.setTextAppearance(context, R.style.video_detail_title_text_textstyle);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) getResources().getDimension(R.dimen.margin_45);
        params.leftMargin = dimensionPixelOffset;
        params.gravity = Gravity.LEFT;
        addView(titleView, 0, params);

        dividerView = new View(context);
        // The divider is 1 px high and spans the width between the side margins.
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        params.topMargin = (int) getResources().getDimension(R.dimen.margin_45);
        params.leftMargin = dimensionPixelOffset;
        params.rightMargin = dimensionPixelOffset;
        params.gravity = Gravity.LEFT;
        dividerView.setBackgroundResource(R.color.seperator_line_color);
        addView(dividerView, 1, params);
    }

    /**
     * Appends at the end with margins on all sides; item views are inserted by index, so the more
     * button stays after them.
     */
    private void addPaddedView(View view) {
        int height = (int) getResources().getDimension(R.dimen.video_channel_footer_button_height);
        int margin = (int) getResources().getDimension(R.dimen.margin_30);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        layoutParams.setMargins(margin, margin, margin, margin);
        addView(view, layoutParams);
    }

    private Button createMoreButton(Context context) {
        Button btn = new Button(context);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_42));
        btn.setTextColor(getResources().getColor(R.color.global_text_6));
        btn.setBackgroundResource(R.drawable.button_1_selector);
        btn.setGravity(Gravity.CENTER);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != moreClickListener)
                    moreClickListener.onClick(AdapterViewContainer.this);
            }
        });
        return btn;
    }

    private void removeChildRange(int _startIndex, int _endIndex) {
        // The range is inclusive, and views are collected before any removal because each removal
        // shifts later indices; an end one below the start removes nothing, which is the no-items
        // case.
        View removed[] = new View[_endIndex - _startIndex + 1];
        for (int index = _startIndex; index <= _endIndex; index++) {
            removed[index - _startIndex] = getChildAt(index);
        }
        for (View child : removed) {
            removeView(child);
        }
    }

    private void hideHeader() {
        titleView.setVisibility(GONE);
        dividerView.setVisibility(GONE);
    }

    private void showHeader() {
        titleView.setVisibility(VISIBLE);
        dividerView.setVisibility(VISIBLE);
    }

    private void clearMoreButtonText() {
        showMoreButton("");
    }

    private void hideMoreButton() {
        if (moreButton == null || moreButton.getVisibility() == GONE)
            return;
        moreButton.setVisibility(GONE);
    }

    private void removeDataViews() {
        // The last item's index is the child count minus one, minus one more for the more button;
        // header 2 + 3 items + button = 6 children, so indices 2 through 4 are removed.
        int count = getChildCount();
        if (moreButton != null) {
            count -= 2;
        } else {
            count -= 1;
        }
        removeChildRange(2, count);
    }

    public void notifyDataChanged() {
        if (adapter == null) {
            removeDataViews();
            return;
        }
        int oldViewCount = getChildCount();
        if (moreButton != null) {
            oldViewCount -= 2;
        } else {
            oldViewCount -= 1;
        }
        // The result is the old item count minus one; for 3 old items it is 2, which is why the
        // loops below use oldViewCount + 1.
        oldViewCount -= 2;
        int position = 0;
        for (int i = 0; i < oldViewCount + 1; i++, position++) {
            if (position >= (adapter != null ? adapter.getCount() : 0)) {
                break;
            }

            View child = getChildAt(i + 2);
            // Each existing child is passed as the convert view and the returned view is not used,
            // so new data appears only when the adapter fills the passed view itself.
            adapter.getView(position, child, this);
        }
        int count = adapter != null ? adapter.getCount() : 0;
        // Growing from 3 to 5 items adds positions 3 and 4 at child indices 5 and 6, ahead of the
        // more button.
        if (count > oldViewCount + 1) {
            int offset = 0;
            while (offset < count - oldViewCount - 1) {
                addView(adapter.getView(oldViewCount + 1 + offset, null, this),
                        oldViewCount + 1 + offset + 2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                offset += 1;
            }
        } else if (count < oldViewCount + 1) {
            // Shrinking from 5 items to 2 with a more button (8 children) removes indices 4
            // through 6 and keeps the button.
            removeChildRange(count + 2, (moreButton != null ? getChildCount() - 2 : getChildCount() - 1));
        }
    }

    /**
     * The first call creates and appends the button, and later calls only re-show it and set the
     * text; it is never removed, so it stays the last child.
     */
    public void showMoreButton(String _text) {
        if (moreButton == null) {
            moreButton = createMoreButton(getContext());
            addPaddedView(moreButton);
        } else if (moreButton.getVisibility() != VISIBLE) {
            moreButton.setVisibility(VISIBLE);
        }
        moreButton.setText(_text);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public String getMoreBtnText() {
        // Null until showMoreButton has run at least once.
        return moreButton != null ? String.valueOf(moreButton.getText()) : null;
    }

    public void setAdapter(Adapter adapter) {
        // Old item views are cleared before new ones are inserted from index 2, which keeps them
        // ahead of any more button; a null adapter only clears.
        removeDataViews();
        if (adapter != null) {
            this.adapter = adapter;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                addView(adapter.getView(i, null, this), i + 2, layoutParams);
            }
        }
    }

    public void setOnMoreBtnClickListener(OnClickListener listener) {
        this.moreClickListener = listener;
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
