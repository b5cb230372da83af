/*
 * Lays out the same edit toolbar as BaseEditInputView directly on this RelativeLayout, with no
 * wrapper and no touch routing. It has a left container holding a centred switch icon, a right
 * confirm label, four divider strips, and a fixed-width centred container for one control view.
 * Divider colour and thickness come from the EditInputView styled attributes, which are read and
 * recycled before any view is built. No listeners or switch image are set here, so callers wire
 * behaviour through getSwitchImageView and getConfirmTextView.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

/**
 * Base RCIME编辑框及控制面板V2
 */
public class BaseEditInputViewV2 extends RelativeLayout{
    private static final String TAG = "BaseEditInputViewV2";
    /**
     * 切换按钮容器的ID
     */
    private final static int SWITCH_VIEW_ID = 2;
    
    /**
     * 完成按钮的ID
     */
    private final static int CONFIRM_VIEW_ID = 3;
    
    /**
     * 切换控件按钮
     */
    private ImageView switchImageView;

    /**
     * 完成控件按钮
     */
    private TextView confirmTextView;
    

    /**
     * 控制面板区域
     */
    private RelativeLayout controlContainer;

    public BaseEditInputViewV2(Context context) {
        super(context);
        initViews(context,null);
    }

    public BaseEditInputViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context,attrs);
    }

    public BaseEditInputViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context,attrs);
    }

    /**
     * 初始化View
     */
    private void initViews(Context context, AttributeSet attrs) {
        // Reads indexes 1 and 2 of the styleable; when they are absent, the colour falls back to
        // white_20_percent and the width to 1.
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.evlerio.phone.remotecontroller.R.styleable.EditInputView);
        // 分隔线颜色与宽度
        int dividerColor =  a.getColor(1, 
                getResources().getColor(R.color.white_20_percent));
        // Read as a plain integer and used directly as the pixel thickness of every divider, so 1
        // gives one-pixel lines.
        int dividerWidth = a.getInt(2,1);
        // The array is recycled right after reading, so both values have to be copied out first,
        // as they are here.
        a.recycle();
        
        // 左上角-切换控件按钮
        int switchViewWidth = (int) getResources().getDimension(
                R.dimen.rcime_view_control_group_tab_width_v2);
        LayoutParams switchViewParams = new LayoutParams(switchViewWidth,
                LayoutParams.MATCH_PARENT);
        switchViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        
        RelativeLayout switchViewContainer= new RelativeLayout(getContext());
        // The switch id goes on the full-height container, not the icon, so the left divider
        // aligns to the container's edge.
        switchViewContainer.setId(SWITCH_VIEW_ID);
        
        this.addView(switchViewContainer, switchViewParams);
        
        RelativeLayout.LayoutParams switchImageViewParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        switchImageViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        switchImageView = new ImageView(context);
        switchViewContainer.addView(switchImageView,switchImageViewParam);
        

        // 右上角-完成按钮
        LayoutParams confirmViewParams = new LayoutParams(switchViewWidth,
                LayoutParams.MATCH_PARENT);
        confirmViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // -1 is RelativeLayout.TRUE.
        confirmViewParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        confirmTextView = new TextView(context);
        confirmTextView.setText(R.string.input_complete);
        confirmTextView.setGravity(Gravity.CENTER);
        
        confirmTextView.setTextAppearance(getContext(), R.style.rc_titlebar_textstyle);
        confirmTextView.setId(CONFIRM_VIEW_ID);
        this.addView(confirmTextView, confirmViewParams);

        // 竖线(左侧)
        LayoutParams leftVerticalDividerParams = new LayoutParams(
                dividerWidth, LayoutParams.MATCH_PARENT);
        // The left divider's right edge lines up with the switch container's right edge.
        leftVerticalDividerParams.addRule(RelativeLayout.ALIGN_RIGHT, SWITCH_VIEW_ID);
        // Plain TextViews serve as divider strips; only their background colour, set below, is
        // visible.
        TextView leftVerticalDividerView = new TextView(context);
        this.addView(leftVerticalDividerView, leftVerticalDividerParams);

        // 竖线（右侧）
        LayoutParams rightVerticalDividerParams = new LayoutParams(
        		dividerWidth, LayoutParams.MATCH_PARENT);
        rightVerticalDividerParams.addRule(RelativeLayout.ALIGN_LEFT, CONFIRM_VIEW_ID);
        TextView rightVerticalDividerView = new TextView(context);
        this.addView(rightVerticalDividerView, rightVerticalDividerParams);

        // 水平线(顶部)
        LayoutParams topHorizontalDividerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, dividerWidth);
        topHorizontalDividerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        TextView topHorizontalDividerView = new TextView(context);
        this.addView(topHorizontalDividerView, topHorizontalDividerParams);
        
        // 水平线(底部)
        LayoutParams bottomHorizontalDividerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, dividerWidth);
        bottomHorizontalDividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        TextView bottomHorizontalDividerView = new TextView(context);
        this.addView(bottomHorizontalDividerView, bottomHorizontalDividerParams);
        
        // The strips are added after the buttons, so they draw over them; their colours are
        // applied once all four exist.
        leftVerticalDividerView.setBackgroundColor(dividerColor);
        rightVerticalDividerView.setBackgroundColor(dividerColor);
        topHorizontalDividerView.setBackgroundColor(dividerColor);
        bottomHorizontalDividerView.setBackgroundColor(dividerColor);
        

        // 中央控制面板区域
        int centerContainerWidth = (int) getResources().getDimension(R.dimen.rcime_view_control_group_cnter_width_v2);
        LayoutParams controlContainerParams = new LayoutParams(
        		centerContainerWidth, LayoutParams.MATCH_PARENT);
        controlContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        controlContainer = new RelativeLayout(context);
        this.addView(controlContainer, controlContainerParams);
    }
    
    
    /**
     * 获取完成按钮
     */
    public TextView getConfirmTextView(){
    	// Callers attach the confirm behaviour to this label; the class sets none itself.
    	return confirmTextView;
    }

    /**
     * 获取控制面板view
     */
    public View getControlView() {
        if (controlContainer.getChildCount() > 0) {
            return controlContainer.getChildAt(0);
        }
        return null;
    }
    

    /**
     * 获取切换view
     */
    public ImageView getSwitchImageView(){
    	// Holds no image until a caller sets one.
    	return switchImageView;
    }

    /**
     * 设置控制界面
     */
    public void setControlView(View controlView) {
        // Replaces any previous control view, so the centre container holds at most one child.
        LayoutParams controlViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        controlContainer.removeAllViews();
        controlContainer.addView(controlView, controlViewParams);
    }
    
}
