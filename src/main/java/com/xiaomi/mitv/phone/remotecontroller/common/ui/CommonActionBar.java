/*
 * Wraps a RelativeLayout whose child views come from the layout that declares it and are looked up
 * by id on every call: a back button that also carries the title text, a back icon image, up to
 * three action buttons and a divider. No state is kept here, so the children must be attached
 * before any setter runs. Only the visibility setters for the second and third actions check for a
 * missing child; most other methods use the lookup result directly.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

public class CommonActionBar extends RelativeLayout {

    public CommonActionBar(Context context) {
        this(context, null);
    }

    public CommonActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain into this one, and nothing is inflated here.
     */
    public CommonActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void hideBackButton() {
        this.findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
    }

    private void hideActionButton() {
        this.findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void addActionButton(int textRes, int iconRes, View.OnClickListener listener) {
        setActionContent(textRes, iconRes, false, listener);
    }

    private void showActionButton() {
        this.findViewById(R.id.btn_action).setVisibility(View.VISIBLE);
    }

    /**
     * A positive drawable id makes the second action icon-only: its text is cleared, the drawable
     * goes on the right at its intrinsic size, and a positive text id becomes only its content
     * description. Without a drawable, a positive text id is shown as the label and the background
     * is removed. With both ids non-positive, only the listener changes.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAction2Content(int textRes, int drawableRes, View.OnClickListener listener) {
        TextView action2View = (TextView) findViewById(R.id.btn_action2);
        if (drawableRes > 0) {
            action2View.setText("");
            Drawable td = getResources().getDrawable(drawableRes);
            action2View.setCompoundDrawablesWithIntrinsicBounds(null, null, td, null);

            if (textRes > 0) action2View.setContentDescription(getResources().getText(textRes));
        } else {
            if (textRes > 0) {
                action2View.setText(textRes);
                action2View.setBackground(null);
            }
        }
        action2View.setOnClickListener(listener);
    }

    private void hideDivider() {
        this.findViewById(com.xiaomi.passport.R.id.divider).setVisibility(View.GONE);
    }

    /**
     * Follows the same icon-or-text rule as the second action, but the view is made visible first,
     * so a hidden third action is revealed even when both ids are non-positive.
     */
    public final void setAction3Content(int textRes, int drawableRes, View.OnClickListener listener) {
        TextView action3View = (TextView) findViewById(R.id.btn_action3);
        action3View.setVisibility(View.VISIBLE);
        if (drawableRes > 0) {
            action3View.setText("");
            Drawable td = getResources().getDrawable(drawableRes);
            action3View.setCompoundDrawablesWithIntrinsicBounds(null, null, td, null);
            if (textRes > 0) action3View.setContentDescription(getResources().getText(textRes));
        } else {
            if (textRes > 0) {
                action3View.setText(textRes);
                action3View.setBackground(null);
            }
        }
        action3View.setOnClickListener(listener);
    }

    /**
     * Here the drawable replaces the view's background rather than becoming a compound icon, and
     * keepText decides whether the text survives. With positive ids T and D and keepText false, D
     * becomes the background, the text is emptied and T is only the description. With keepText
     * true, T is also shown. With D of 0, T is shown whatever keepText says.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void setActionContent(int textRes, int drawableRes, boolean keepText, View.OnClickListener listener) {
        TextView actionView = (TextView) findViewById(R.id.btn_action);
        actionView.setVisibility(View.VISIBLE);

        if (drawableRes > 0) {
            actionView.setBackgroundResource(drawableRes);
            if (!keepText)
                actionView.setText("");

            if (textRes > 0) actionView.setContentDescription(getResources().getText(textRes));
        }

        if (textRes > 0 && (keepText || drawableRes <= 0)) {
            actionView.setText(textRes);
        }
        actionView.setOnClickListener(listener);
    }

    /**
     * The title is drawn by the back-button view, so this returns the same child that setTitle
     * writes to.
     */
    public TextView getTitleView() {
        return (TextView) this.findViewById(R.id.btn_back);
    }

    public void setAction2Visibility(int visibility) {
        View action2View = findViewById(R.id.btn_action2);
        if (action2View != null)
            action2View.setVisibility(visibility);
    }

    public void setAction3LongClick(OnLongClickListener listener) {
        this.findViewById(R.id.btn_action3).setOnLongClickListener(listener);
    }

    public void setAction3Visibility(int visibility) {
        View action3View = findViewById(R.id.btn_action3);
        if (action3View != null)
            action3View.setVisibility(visibility);
    }

    public void setActionEnabled(boolean b) {
        this.findViewById(R.id.btn_action).setEnabled(b);
    }

    public void setActionLongClick(OnLongClickListener listener) {
        this.findViewById(R.id.btn_action).setOnLongClickListener(listener);
    }

    /**
     * A non-positive id clears the label instead of being passed to setText.
     */
    public void setActionText(int textRes) {
        TextView tv = (TextView) this.findViewById(R.id.btn_action);
        if (textRes > 0) {
            tv.setText(textRes);
        } else {
            tv.setText("");
        }
    }

    public void setActionTextColor(int colorRes) {
        TextView tv = (TextView) this.findViewById(R.id.btn_action);
        tv.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * Ids of 0 or below leave the current icon as it is. On KitKat and later the drawable is
     * auto-mirrored so it flips in right-to-left layouts.
     */
    public void setBackIcon(int drawableRes) {
        if (drawableRes != 0) {
            ImageView backIconImg = (ImageView) this.findViewById(R.id.btn_back_icon);
            if (drawableRes >= 0) {
                Drawable drawable = getContext().getResources().getDrawable(drawableRes);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    if (drawable != null) {
                        drawable.setAutoMirrored(true);
                    }
                }
                if (drawable != null) {
                    backIconImg.setImageDrawable(drawable);
                }
            }
        }
    }

    public void setDividerColor(int colorRes) {
        this.findViewById(com.xiaomi.passport.R.id.divider).setBackgroundResource(colorRes);
    }

    /**
     * A 0 id is ignored, and the CharSequence overload ignores null or empty text, so neither
     * overload can clear the title.
     */
    public void setTitle(int resId) {
        if (resId != 0) ((TextView) this.findViewById(R.id.btn_back)).setText(resId);
    }

    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) ((TextView) this.findViewById(R.id.btn_back)).setText(title);
    }

    /**
     * Only positive ids are resolved, through getColor, so the argument must be a colour resource
     * id, not a colour value.
     */
    public void setTitleColor(int colorRes) {
        if (colorRes > 0)
            ((TextView) this.findViewById(R.id.btn_back)).setTextColor(getResources().getColor(colorRes));
    }
}
