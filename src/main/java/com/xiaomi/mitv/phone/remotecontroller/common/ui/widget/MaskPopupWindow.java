/*
 * Full-screen popup that inflates a given layout with a transparent background and dismisses
 * itself when the view with id mask inside that layout is tapped. show places it at the top of an
 * activity's decor view and plays an entry animation on the inflated content.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.evlerio.flvuk.remotecontroller.R;

public class MaskPopupWindow extends PopupWindow {
    public View contentView;

    /**
     * The int is a layout resource id, and the inflated layout must contain a view with id mask;
     * otherwise findViewById returns null and setting the click listener throws.
     */
    public MaskPopupWindow(Context context, int contentView) {
        super(LayoutInflater.from(context).inflate(contentView, null));
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.contentView = getContentView();

        View mask = this.contentView.findViewById(R.id.mask);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(Activity activity) {
        // The isShowing check stops repeat calls from showing the window again or restarting its
        // entry animation.
        if (!this.isShowing()) {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
            Animation animation = AnimationUtils.loadAnimation(activity,R.anim.nummask_in);
            contentView.startAnimation(animation);
        }
    }
}
