/*
 * Full-screen overlay that adds itself to a given parent when constructed. It shows a background
 * drawable and, optionally, a skip label in the bottom-right corner. Any tap on the overlay
 * removes it from the parent and notifies the listener once.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

public final class SplashSkipLayout extends FrameLayout {

    public interface DismissListener {
        void onDismiss();
    }


    boolean dismissed;

    final ViewGroup parent;

    final DismissListener listener;


    /**
     * The constructor is private, so instances can only be created inside this class. Building one
     * attaches it straight away to parent at match-parent size.
     */
    private SplashSkipLayout(Context context, ViewGroup parent, int bg, boolean showSkip, DismissListener listener) {
        super(context);
        this.parent = parent;
        this.listener = listener;
        setBackgroundResource(bg);
        if (showSkip) {
            TextView skip = new TextView(context);
            skip.setBackgroundResource(R.drawable.btn_skip_splash);
            skip.setText(co.ralderia.sensy.R.string.skip);
            skip.setGravity(Gravity.CENTER);
            skip.setTextColor(getResources().getColor(R.color.black_100_percent));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.margin_80);
            params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_80);
            addView(skip, params);
        }
        // The overlay is appended after the parent's existing children and is sized to fill the
        // parent.
        this.parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    private void dismiss() {
        // The flag makes dismiss idempotent, so a second tap neither removes the view again nor
        // calls the listener twice.
        if (dismissed) {
            return;
        }
        dismissed = true;
        parent.removeView(this);
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
