/*
 * A confirm popup built entirely in code: a FrameLayout stacks an icon, a centred title and a
 * bottom-centred row holding a "no" button and a "yes" button. Both buttons report to this view's
 * onClick, which calls the matching ConfirmCallback method and then sets the view to GONE. The
 * setters change the button texts and the title after construction, and the three constructors
 * share initViews, so the child views exist before any setter runs.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

// 自定义Popup
public class AlertPopupWindow extends FrameLayout implements View.OnClickListener {
    private Context context;
    private TextView leftButton;
    private TextView rightButton;
    private TextView titleView;
    private ImageView icon;
    /**
     * Null by default; clicks still hide the popup while no callback is set.
     */
    private ConfirmCallback callback = null;

    public AlertPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Private, so it can be called only from inside this class; it builds the same children as the
     * public constructors.
     */
    private AlertPopupWindow(Context context) {
        super(context);
        initViews(context);
    }


    public AlertPopupWindow(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }
    
    /**
     * Both helpers only change visibility; hide uses GONE, so the popup takes no layout space once
     * dismissed.
     */
    private void show() {
        setVisibility(VISIBLE);
    }
    
    private void hide() {
        setVisibility(GONE);
    }

    private void initViews(Context context) {
        this.context = context;
        Resources resources = context.getResources();

        // The height is a minimum; the frame can grow with its children.
        this.setMinimumHeight((int)resources.getDimension(R.dimen.popup_height));
        this.setBackgroundColor(resources.getColor(R.color.light_popup_background_color));

        // No image is set on the icon here, and the class offers no setter for it.
        icon = new ImageView(context);
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER_HORIZONTAL;
        addView(icon, params1);

        titleView = new TextView(context);
        titleView.setTextAppearance(context, R.style.popup_title_textstyle);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER_HORIZONTAL;
        params2.topMargin = (int)resources.getDimension(R.dimen.popup_title_margin_top);
        addView(titleView, params2);
        
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The button row is anchored to the bottom centre and lifted by the
        // popup_button_margin_bottom dimension.
        LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params3.bottomMargin = (int)resources.getDimension(R.dimen.popup_button_margin_bottom);
        addView(buttonLayout, params3);
        
        // Both buttons are added with this same params object, so a change to it applies to both.
        LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftButton = new TextView(context);
        leftButton.setBackgroundResource(R.drawable.light_footer_btn_left);
        leftButton.setText(R.string.no);
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setTextAppearance(context, R.style.popup_button_textstyle);
        buttonLayout.addView(leftButton, params4);

        rightButton = new TextView(context);
        rightButton.setBackgroundResource(R.drawable.light_footer_btn_right);
        rightButton.setText(R.string.yes);
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setTextAppearance(context, R.style.popup_button_textstyle);
        buttonLayout.addView(rightButton, params4);
        
        // This view is the click listener for both buttons, so every click goes through onClick.
        leftButton.setOnClickListener(AlertPopupWindow.this);
        rightButton.setOnClickListener(AlertPopupWindow.this);
    }

    @Override
    public void onClick(View view) {
        // The left button calls onCancel first and then hides. The right button calls onConfirm
        // first and then hides. Clicks from any other view are ignored.
        if (view != leftButton) {
            if (view != rightButton) {
                return;
            }
            if (callback != null) {
                callback.onConfirm();
            }
        } else if (callback != null) {
            callback.onCancel();
        }
        hide();
    }

    /**
     * Replaces any earlier callback; null is allowed, because onClick checks for it.
     */
    public void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Valid at any time after construction, because initViews always creates both buttons; a later
     * call replaces the default no and yes labels.
     */
    public void setLeftButtonText(int stringId) {
        leftButton.setText(stringId);
    }
    
    public void setRightButtonText(int stringId) {
        rightButton.setText(stringId);
    }
    
    public void setTitle(int stringId) {
        titleView.setText(stringId);
    }
    
    /**
     * The String overload sets text directly; the int overload above takes a string resource id.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }
    
    /**
     * onConfirm fires for the right button and onCancel for the left, each just before the popup
     * hides.
     */
    public interface ConfirmCallback {
        void onConfirm();
        void onCancel();
    }
}
