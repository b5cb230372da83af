/*
 * Wraps an inflated layout holding a title and down and up image buttons. Its setters forward
 * text, images, click listeners and the down image's margin to those children. Both constructors
 * inflate the layout and then look up the children, which the setters rely on.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;

public class IRVerticalDownUpWidget extends RelativeLayout {
    
    private TextView mTitle;
    private LPImageView mDownImage;
    private LPImageView mUpImage;
    private Context mContext;

    public IRVerticalDownUpWidget(Context context) {
        super(context);
        mContext = context;
        inflateViews();
    }
    
    public IRVerticalDownUpWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflateViews();
    }
    
    private void inflateViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with no root drops the layout's own root params, and the WRAP_CONTENT params
        // below are used instead.
        View view = inflater.inflate(R.layout.widget_ir_vertical_downup, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(view,params);
        
        findViews();
    }
    
    private void findViews() {
        mTitle = (TextView) findViewById(R.id.widget_ir_downup_textview);
        mDownImage = (LPImageView) findViewById(R.id.widget_ir_downup_down_imageview);
        mUpImage = (LPImageView) findViewById(R.id.widget_ir_downup_up_imageview);
    }
    
    /**
     * Takes a dimension resource id, not pixels, and converts it through the stored context. The
     * new params replace any the down image had, keeping only the placement to the right of the
     * title and the left margin.
     */
    private void setDownImageMargin(int margin){
    	final LayoutParams downImageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        downImageParams.addRule(RIGHT_OF, mTitle.getId());
        final Resources res = mContext.getResources();
        downImageParams.leftMargin = res.getDimensionPixelSize(margin);
        mDownImage.setLayoutParams(downImageParams);
    } 
    
    
    
    public void setDownImageResId(int resId){
    	mDownImage.setImageResource(resId);
    }
    
    public void setOnDownClickListener(OnClickListener listener) {
        mDownImage.setOnClickListener(listener);
    }
    
    public void setOnUpClickListener(OnClickListener listener) {
        mUpImage.setOnClickListener(listener);
    }
    
    /**
     * Takes a string resource id.
     */
    public void setTitle(int title) {
        mTitle.setText(title);
    }
    
    public void setUpImageResId (int resId) {
        mUpImage.setImageResource(resId);
    }
}
