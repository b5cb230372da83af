/*
 * Bottom loading bar whose parts are found by id after XML inflation. show makes the bar visible,
 * sets the text, spins the icon and slides the content group up from one content-height below over
 * 800 ms; hide slides it back down. The fields are filled only in onFinishInflate, so show and
 * hide need the view to come from a layout that contains content_group, loading_icon and
 * loading_text.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

public class BottomLoadingView extends FrameLayout {

    protected ImageView loadingIcon;
    protected TextView loadingText;

    protected View contentGroup;

    public BottomLoadingView(Context context) {
        super(context);
    }

    public BottomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void hide() {
        // Does nothing unless the bar is visible, so repeated hide calls start no extra slide.
        if (getVisibility() == VISIBLE) {
            // Moves from 0 to the content height; a 120px group slides 120px down.
            TranslateAnimation da = new TranslateAnimation(0, 0, 0, contentGroup.getHeight());
            da.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    loadingIcon.clearAnimation();
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // empty
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // empty
                }
            });
            da.setDuration(800);
            contentGroup.startAnimation(da);
        }
    }

    public final void show(int textId) {
        setVisibility(VISIBLE);
        // Kept invisible until the slide starts, so the group doesn't flash at its resting place
        // first.
        contentGroup.setVisibility(INVISIBLE);
        loadingText.setText(textId);
        Animation aa = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        loadingIcon.startAnimation(aa);
        // Starts one content height below; if the group hasn't been laid out yet, its height is 0
        // and there is no visible slide.
        TranslateAnimation da = new TranslateAnimation(0, 0, contentGroup.getHeight(), 0);
        da.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                contentGroup.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // empty
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // empty
            }
        });
        da.setDuration(800);
        contentGroup.startAnimation(da);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        contentGroup = findViewById(R.id.content_group);
        loadingIcon = (ImageView) findViewById(R.id.loading_icon);
        loadingText = (TextView) findViewById(R.id.loading_text);
    }
}
