/*
 * Builds a five-button direction pad from the widget_ir_dpad_v5 layout. initViews inflates it, and
 * bindViews then finds the OK, up, down, left and right views and wires each click to one
 * OnDpadKeyListener constant. The four arrow views are also kept in orientationImageViews so their
 * images can be swapped together. The public setters restyle the centre button and the background
 * after construction. Clicks reach the listener only once setIRDpadListener has supplied one.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPTextView;

public class IRDPadV5 extends RelativeLayout {
    private LPTextView centerTextView;
    private ImageView bgImageView;
    /**
     * Package-private. While it is null, clicks on any of the five buttons are ignored.
     */
    OnDpadKeyListener dpadListener;
    /**
     * Indexed by direction value, with 0 up, 1 right, 2 down and 3 left, and filled at the end of
     * bindViews.
     */
    private LPImageView[] orientationImageViews = new LPImageView[4];

    public IRDPadV5(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        bindViews();
    }

    private void initViews() {
        // Inflated with a null parent, so the layout root's own layout attributes are dropped and
        // replaced by WRAP_CONTENT parameters here, centred across the panel.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        addView(LayoutInflater.from(getContext()).inflate(R.layout.widget_ir_dpad_v5, null), params);
    }

    /**
     * Must run after initViews, because every findViewById here searches the inflated layout. Each
     * click handler sends exactly one direction constant.
     */
    private void bindViews() {
        //ok
        centerTextView = (LPTextView) findViewById(R.id.ir_dpad_v5_confirm_textview);
        // Default OK background, which setCenterTextViewBg can later replace.
        centerTextView.setBackgroundResource(R.drawable.btn_ir_dpad_ok_v5);
        centerTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dpadListener != null) {
                    dpadListener.onDpadKey(OnDpadKeyListener.CONFIRM);
                }
            }
        });
        //up
        LPImageView upImageView = (LPImageView) findViewById(R.id.ir_dpad_up_v5_imageview);
        upImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dpadListener != null) {
                    dpadListener.onDpadKey(OnDpadKeyListener.UP);
                }
            }
        });
        //down
        LPImageView downImageView = (LPImageView) findViewById(R.id.ir_dpad_down_v5_imageview);
        downImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dpadListener != null) {
                    dpadListener.onDpadKey(OnDpadKeyListener.DOWN);
                }
            }
        });
        //left
        LPImageView leftImageView = (LPImageView) findViewById(R.id.ir_dpad_left_v5_imageview);
        leftImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dpadListener != null) {
                    dpadListener.onDpadKey(OnDpadKeyListener.LEFT);
                }
            }
        });
        //right
        LPImageView rightImageView = (LPImageView) findViewById(R.id.ir_dpad_right_v5_imageview);
        rightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dpadListener != null) {
                    dpadListener.onDpadKey(OnDpadKeyListener.RIGHT);
                }
            }
        });
        bgImageView = (ImageView) findViewById(R.id.ir_dpad_bg_imageview);
        // The order up, right, down, left matches UP=0, RIGHT=1, DOWN=2 and LEFT=3, so the array
        // index equals the direction value.
        orientationImageViews[0] = upImageView;
        orientationImageViews[1] = rightImageView;
        orientationImageViews[2] = downImageView;
        orientationImageViews[3] = leftImageView;
    }

    public void setIRDpadListener(OnDpadKeyListener listener) {
        this.dpadListener = listener;
    }

    public void setCenterTextViewBg(int resId) {
        centerTextView.setBackgroundResource(resId);
    }

    public void setCenterTextViewDimen(int dimenResId) {
        // The same pixel size is written to both height and width, so the centre button becomes
        // square. The existing layout params are mutated in place.
        int dimen = getResources().getDimensionPixelSize(dimenResId);
        centerTextView.getLayoutParams().height = dimen;
        centerTextView.getLayoutParams().width = dimen;
    }

    public void setCenterTextViewText(int resId) {
        centerTextView.setText(resId);
    }

    public void setCenterTextViewText(String text) {
        centerTextView.setText(text);
    }

    public void setCenterTextAppearance(int resId) {
        centerTextView.setTextAppearance(getContext(), resId);
    }

    public void setBgImageViewResId(int resId) {
        bgImageView.setImageResource(resId);
    }

    public void setOrientationImageViews(int[] resIds) {
        // Only an array of exactly four ids is applied, in the order up, right, down, left. Null
        // or any other length leaves the images unchanged. For example, {a, b, c, d} sets up to a,
        // right to b, down to c and left to d.
        if (resIds != null && resIds.length == 4) {
            for (int i = 0; i < resIds.length; i++) {
                orientationImageViews[i].setImageResource(resIds[i]);
            }
        }
    }

    /**
     * These values are what onDpadKey receives. 0 to 3 name the arrows and 4 is the centre confirm
     * button.
     */
    public interface OnDpadKeyListener {
        public static final int CONFIRM = 4;
        public static final int LEFT = 3;
        public static final int DOWN = 2;
        public static final int RIGHT = 1;
        public static final int UP = 0;

        void onDpadKey(int direction);
    }
}
