/*
 * Vertical layout, built in code at construction, that holds an icon above a text label, both
 * horizontally centered. Click, long-click and content description are routed to the icon. Setting
 * the label text also sets the icon's content description, so accessibility reads out the label.
 * Subclasses pick the icon view type by overriding createIconView, which initViews calls during
 * construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

/**
 * Icon button with a text label below it
 */
public class TextButtonWidget extends LinearLayout {

    private ImageView iconView;
    private TextView textView;


    public TextButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }


    /**
     * The icon is added before the label so it sits on top in the vertical order. The fixed ids
     * 100 and 200 tag the two children.
     */
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        iconView = createIconView();
        iconView.setId(100);
        LinearLayout.LayoutParams iconViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconViewParam.gravity = Gravity.CENTER_HORIZONTAL;
        addView(iconView, iconViewParam);


        textView = new TextView(getContext());
        textView.setId(200);
        textView.setTextAppearance(getContext(), R.style.v5_ir_pad_button_text_textstyle);
        // The label's maximum width is capped so long text wraps instead of widening the button.
        textView.setMaxWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.margin_150));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        param.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_15);
        addView(textView, param);
    }


    /**
     * This runs during the base constructor, before a subclass's field initializers. An override
     * therefore must not depend on its own instance fields.
     */
    protected ImageView createIconView() {
        return new LPImageView(getContext());
    }


    public View getIconView(){
        return iconView;
    }


    public String getText() {
        return textView.getText().toString();
    }


    /**
     * State is pushed to both children before the container, so the icon's drawable state and the
     * label's text color follow it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
        super.setEnabled(enabled);
    }


    /**
     * A null description is ignored, which keeps any description already set by setText.
     */
    public void setIconContentDescription(String description){
        if (description != null){
            iconView.setContentDescription(description);
        }
    }


    public void setIconOnClickListener(View.OnClickListener listener) {
        iconView.setOnClickListener(listener);
    }


    public void setIconResId(int resId) {
        iconView.setImageResource(resId);
    }


    /**
     * The new id replaces the fixed id 100 assigned in initViews.
     */
    public void setImageViewId(int id) {
        iconView.setId(id);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) textView
                .getLayoutParams();
        param.gravity = Gravity.CENTER_HORIZONTAL;

    }


    /**
     * The listener goes only on the icon, and the container itself is not given it, so tapping the
     * label area does not fire it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        iconView.setOnClickListener(l);
    }


    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        iconView.setOnLongClickListener(l);
    }


    /**
     * The resource is resolved twice: once by the label and once as text for the icon's
     * description.
     */
    public void setText(int resId) {
        textView.setText(resId);
        iconView.setContentDescription(getResources().getText(resId));
    }


    public void setText(String text) {
        textView.setText(text);
        iconView.setContentDescription(text);
    }


    public void setTextAppearance(int resid) {
        textView.setTextAppearance(getContext(), resid);
    }

    /**
     * Setting the layout params again requests a new layout, which makes the changed margin take
     * effect.
     */
    public void setTextMarginTop(int topMargin){
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) textView
                .getLayoutParams();
        param.topMargin = topMargin;
        textView.setLayoutParams(param);
    }
}
