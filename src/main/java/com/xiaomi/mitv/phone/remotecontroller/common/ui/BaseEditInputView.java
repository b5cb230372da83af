/*
 * Builds, entirely in code, an input toolbar pinned to the top. It has a switch icon on the left,
 * a confirm label on the right, divider lines beside each button and along the top and bottom, and
 * a centre container holding one caller-supplied control view. The buttons' click listeners are
 * not attached to the buttons themselves; a touch listener on the toolbar routes each finger-up by
 * its x position to the stored listeners. As an ImeStatusListener, it swaps the switch icon and
 * its spoken description when the input method's visibility changes, using custom drawables if
 * they were set beforehand.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.airkan.common.AirkanLog;
import com.evlerio.flvuk.remotecontroller.R;

/**
 * Base RCIME编辑框及控制面板
 */
public class BaseEditInputView extends RelativeLayout implements
        EditInputView.ImeStatusListener{
    private static final String TAG = "BaseEditInputView";
    /**
     * 切换按钮的ID
     */
    private final static int SWITCH_VIEW_ID = 2;
    
    /**
     * 完成按钮的ID
     */
    private final static int CONFIRM_VIEW_ID = 3;
    
    /**
     * 顶部栏
     */
    private RelativeLayout toolbarLayout;

    /**
     * 切换控件按钮
     */
    private ImageView switchView;

    /**
     * 完成控件按钮
     */
    private TextView confirmView;
    
    /**
     * 切换控件的click listener
     */
    private View.OnClickListener switchListener;
    
    /**
     * 完成控件click listener
     */
    private View.OnClickListener confirmListener;

    /**
     * 控制面板区域
     */
    private RelativeLayout controlContainer;

    public BaseEditInputView(Context context) {
        super(context);
        initViews(context);
    }

    public BaseEditInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BaseEditInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * 初始化View
     */
    private void initViews(Context context) {
        AirkanLog.logError(TAG, "init called");
        // toolbarLayout view
        int toolbarHeight = (int) getResources().getDimension(
                R.dimen.margin_150);
        toolbarLayout = new RelativeLayout(context);
        toolbarLayout.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams toolbarLayoutLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, toolbarHeight);
        toolbarLayoutLayoutParams.addRule(ALIGN_PARENT_TOP);
        this.addView(toolbarLayout, toolbarLayoutLayoutParams);

        // 左上角-切换控件按钮
        int switchViewWidth = (int) getResources().getDimension(
                R.dimen.rcime_view_control_group_tab_width_156px);
        LayoutParams switchViewParams = new LayoutParams(switchViewWidth,
                LayoutParams.MATCH_PARENT);
        switchViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // -1 is RelativeLayout.TRUE, the value an on/off rule expects.
        switchViewParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        switchView = new ImageView(context);
        switchView.setFocusable(true);
        switchView.setFocusableInTouchMode(true);
        switchView.setImageResource(R.drawable.ime_keyboard);
        switchView.setContentDescription(context.getString(R.string.virtual_keyhboard));
        switchView.setId(SWITCH_VIEW_ID);
        toolbarLayout.addView(switchView, switchViewParams);

        // 竖线
        LayoutParams lineViewSwithParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The divider's right edge lines up with the switch button's right edge, so the line sits
        // on the button's inner border.
        lineViewSwithParams.addRule(RelativeLayout.ALIGN_RIGHT, SWITCH_VIEW_ID);
        ImageView lineView = new ImageView(context);
        lineView.setBackgroundResource(R.drawable.ime_control_vertical);
        toolbarLayout.addView(lineView, lineViewSwithParams);

        // 右上角-完成按钮
        LayoutParams confirmViewParams = new LayoutParams(switchViewWidth,
                LayoutParams.MATCH_PARENT);
        confirmViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        confirmViewParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        confirmView = new TextView(context);
        confirmView.setText("完成");
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setFocusable(true);
        confirmView.setFocusableInTouchMode(true);
        confirmView.setTextColor(getResources().getColor(
                R.color.black_80_percent));
        float confirmViewTextSize = getResources().getDimension(
                R.dimen.text_size_54);
        confirmView.setTextSize(TypedValue.COMPLEX_UNIT_PX, confirmViewTextSize);
        confirmView.setId(CONFIRM_VIEW_ID);
        toolbarLayout.addView(confirmView, confirmViewParams);

        // 竖线
        LayoutParams lineViewConfirmParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lineViewConfirmParams.addRule(RelativeLayout.ALIGN_LEFT, CONFIRM_VIEW_ID);
        lineView = new ImageView(context);
        lineView.setBackgroundResource(R.drawable.ime_control_vertical);
        toolbarLayout.addView(lineView, lineViewConfirmParams);

        // 水平线
        LayoutParams lineViewTopParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lineViewTopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lineView = new ImageView(context);
        lineView.setBackgroundResource(R.drawable.ime_contorl_horizon);
        toolbarLayout.addView(lineView, lineViewTopParams);

        // 水平线
        LayoutParams lineViewBottomParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lineViewBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineView = new ImageView(context);
        lineView.setBackgroundResource(R.drawable.ime_contorl_horizon);
        toolbarLayout.addView(lineView, lineViewBottomParams);

        // 中央控制面板区域
        LayoutParams controlContainerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Stretches the container between the two buttons; both ids are set above, so these rules
        // resolve.
        controlContainerParams.addRule(RelativeLayout.LEFT_OF, CONFIRM_VIEW_ID);
        controlContainerParams.addRule(RelativeLayout.RIGHT_OF, SWITCH_VIEW_ID);
        controlContainer = new RelativeLayout(context);
        toolbarLayout.addView(controlContainer, controlContainerParams);
        
        // Routes each finger-up by x in toolbar coordinates, which match the children's getLeft
        // and getRight. Example: on a 1080px toolbar with 156px buttons, x=1000 is past the
        // confirm left edge 924 and fires confirm, x=100 is within the switch's right edge 156 and
        // fires switch, and x=500 fires neither. Each listener gets its button as the clicked
        // view.
        toolbarLayout.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (event.getX() >= confirmView.getLeft()) {
                        if (confirmListener != null) {
                            confirmListener.onClick(confirmView);
                        }
                    } else if (event.getX() <= switchView.getRight()) {
                        if (switchListener != null) {
                            switchListener.onClick(switchView);
                        }
                    }
                    break;
                }
                // Returning true for every event, including down, is what lets the toolbar receive
                // the later up event; it also keeps toolbar touches from reaching views behind it.
                return true;
            }
        });
        
    }
    
    //用于切换view中键盘按钮的drawable
    private int keyboardDrawableRes = -1;
    private int speechDrawableRes = -1;
    
    /**
     * While the input method shows, the button offers voice (speech icon, voice description); when
     * it hides, the button offers the keyboard again.
     */
    @Override
    public void onImeVisibilityChanged(boolean ime) {
        switchView.setContentDescription(getContext().getString(ime ? R.string.voice : R.string.virtual_keyhboard));
        if(ime){
            if(speechDrawableRes != -1){
                switchView.setImageResource(speechDrawableRes);
            }else{
                switchView.setImageResource(R.drawable.ime_speech);
            }
        }else{
            if(keyboardDrawableRes != -1){
                switchView.setImageResource(keyboardDrawableRes);
            }else{
                switchView.setImageResource(R.drawable.ime_keyboard);
            }
        }
    }

    /**
     * 获取控制面板view
     */
    public View getControlView() {
        // Returns the single control view placed by setControlView, or null before one is set.
        if (controlContainer.getChildCount() > 0) {
            return controlContainer.getChildAt(0);
        }
        return null;
    }

    /**
     * 设置完成按钮点击事件
     */
    public void setConfirmClickAction(OnClickListener confirmClickAction) {
        // Stored, not attached; it fires only through the toolbar's x-position routing on
        // finger-up.
        this.confirmListener = confirmClickAction;
    }
    
    
    /**
     * Attaches directly to the confirm label, which sees the touch before the toolbar; if this
     * listener returns true on down, the toolbar routing never calls confirmListener.
     */
    public void setConfirmClickAction(OnTouchListener confirmClickAction) {
        confirmView.setOnTouchListener(confirmClickAction);
    }

    /**
     * 设置控制界面
     */
    public void setControlView(View controlView) {
        // Replaces any previous control view, so the container holds at most one child filling the
        // space between the buttons.
        LayoutParams controlViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        controlContainer.removeAllViews();
        controlContainer.addView(controlView, controlViewParams);
    }

    /**
     * 设置切换键盘图标
     */
    public void setKeyboardDrawable(int drawableId) {
        // Takes effect on the next onImeVisibilityChanged call; the icon already shown does not
        // change.
        keyboardDrawableRes = drawableId;
    }

    /**
     * 设置切换语音图标
     */
    public void setSpeechDrawable(int drawableId) {
        speechDrawableRes = drawableId;
    }

    /**
     * 设置切换按钮点击事件
     */
    public void setSwitchAction(OnClickListener switchAction) {
        // Like the confirm listener, this fires only through the toolbar routing; the
        // touch-listener overload below attaches to the icon itself and can take the touch first.
        this.switchListener = switchAction;
    }
    
    public void setSwitchAction(OnTouchListener switchAction) {
        switchView.setOnTouchListener(switchAction);
    }
}
