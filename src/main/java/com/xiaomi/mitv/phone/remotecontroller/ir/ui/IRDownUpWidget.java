/*
 * Inflates the widget_ir_downup layout holding a title and a down and an up button, then keeps
 * references to all three. The public methods set the title text, the click listeners and the
 * content descriptions, resolving string resources through the stored context. layoutDownButton
 * optionally repositions the down button beside the title.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;

public class IRDownUpWidget extends RelativeLayout {
    private TextView titleTextView;
    private LPImageView downImageView;
    private LPImageView upImageView;
    /**
     * The same Context the constructors pass to super, used here for dimension and string lookups.
     */
    private Context context;

    public IRDownUpWidget(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public IRDownUpWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_ir_downup, null),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        findViews();
    }

    private void findViews() {
        titleTextView = (TextView) findViewById(R.id.widget_ir_downup_textview);
        downImageView = (LPImageView) findViewById(R.id.widget_ir_downup_down_imageview);
        upImageView = (LPImageView) findViewById(R.id.widget_ir_downup_up_imageview);
    }

    /**
     * Replaces the down button's layout params wholesale, so any rules from the inflated layout
     * are dropped. The button is placed right of the title, with a left margin read from
     * R.dimen.margin_107.
     */
    public final void layoutDownButton() {
        LayoutParams downLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        downLayoutParams.addRule(RelativeLayout.RIGHT_OF, titleTextView.getId());
        downLayoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_107);
        downImageView.setLayoutParams(downLayoutParams);
    }

    public void setOnDownClickListener(OnClickListener onClickListener) {
        downImageView.setOnClickListener(onClickListener);
    }

    public void setOnUpClickListener(OnClickListener onClickListener) {
        upImageView.setOnClickListener(onClickListener);
    }

    public void setTitle(@StringRes int id) {
        titleTextView.setText(id);
    }

    public void setUpBtnContentDescription(@StringRes int id) {
        // The string id is resolved to text here, since the content description is set as a
        // string.
        upImageView.setContentDescription(context.getString(id));
    }

    public void setDownBtnContentDescription(@StringRes int id) {
        downImageView.setContentDescription(context.getString(id));
    }
}
