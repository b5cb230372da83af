/*
 * Shows a full-screen, focusable popup for voice control. It stacks three blue circles, each seven
 * times the anchor's width, centred on the anchor's on-screen centre. They sit over a blurred
 * snapshot of the activity window, with a copy of the anchor's background as the centre icon.
 * Everything is built once in the constructor from the anchor's position at that moment, so the
 * anchor must already be measured, and the context must be an Activity because of the cast.
 * showAnimated re-centres the icon, shows the popup and starts each circle's animation staggered
 * by 300 ms; dismiss clears those animations before closing.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

import java.util.ArrayList;

import miui.util.ImageUtils;

public final class VoiceControlPopup extends PopupWindow {

    private static String TAG = "VoiceControlPopup";

    private Context context;
    /**
     * Filled in setupCircles during construction and then walked by showAnimated and dismiss to
     * start and stop the animations.
     */
    private ArrayList<CircleView> circles;
    private ImageView centerIcon;
    private Handler handler = new Handler();

    /**
     * Constructs a new instance.
     * @param context Context
     */
    public VoiceControlPopup(Context context, View anchor) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_voice_control, null));
        this.context = context;

        // setup
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        setupCircles(anchor);
    }

    private void setupCircles(View anchor) {
        final FrameLayout container = (FrameLayout) getContentView().findViewById(R.id.layout_circle_container);
        int location[] = new int[2];
        anchor.getLocationOnScreen(location);

        // The centre is in screen coordinates and is used directly as margins inside the
        // full-screen container; an anchor at (500, 1600) that is 100 px square gives a centre of
        // (550, 1650).
        int centerX = location[0] + anchor.getMeasuredWidth()/2;
        int centerY = location[1] + anchor.getMeasuredHeight()/2;

        // With that 100 px anchor, the circles are 700 px wide with top margin 1650 - 350 = 1300
        // and left margin 550 - 350 = 200, so each circle is centred on the anchor.
        int width = 7*anchor.getMeasuredWidth();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
        params.topMargin = centerY - width/2;
        params.leftMargin = centerX - width/2;

        this.circles = new ArrayList<CircleView>();
        for (int i = 0; i < 3; i++) {
            CircleView circle = new CircleView(context.getApplicationContext());
            // All three circles share one LayoutParams and overlap exactly; only their staggered
            // animations set them apart.
            container.addView(circle, params);
            circles.add(circle);
        }

        View rootView = ((Activity)context).getWindow().getDecorView();
        // Captures the current window contents; destroyDrawingCache below releases the capture
        // whether or not the blur succeeded.
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap screenBitmap = rootView.getDrawingCache();
        if (screenBitmap != null) {
            try {
                Bitmap blurredBitmap = Bitmap.createBitmap(screenBitmap.getWidth(), screenBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                // Blurs with radius 50 into a new ARGB_8888 bitmap of the same size; any exception
                // leaves the container with its layout background.
                ImageUtils.fastBlur(screenBitmap, blurredBitmap, 50);
                container.setBackground(new BitmapDrawable(context.getResources(), blurredBitmap));
            } catch (Exception ex) {
                // do nothing
            }
        }
        rootView.destroyDrawingCache();

        centerIcon = new ImageView(context.getApplicationContext());
        int iconWidth = anchor.getMeasuredWidth();
        // The centre icon uses a copy of the anchor's background drawable instead of a separate image.
        Drawable iconDrawable = anchor.getBackground();
        if (iconDrawable != null && iconDrawable.getConstantState() != null) {
            // A new drawable from the constant state, mutated, keeps changes to the icon away from
            // the anchor's own background; without a constant state the anchor's drawable object
            // itself is used.
            iconDrawable = iconDrawable.getConstantState().newDrawable(context.getResources()).mutate();
        }
        centerIcon.setImageDrawable(iconDrawable);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(iconWidth, iconWidth);
        iconParams.topMargin = centerY - iconWidth/2;
        iconParams.leftMargin = centerX - iconWidth/2;
        container.addView(centerIcon, iconParams);
    }


    private void setStatusText(String status) {
        // The view is looked up on every call, and the call does nothing when the layout has no
        // view with that id.
        TextView statusTextView = (TextView) getContentView().findViewById(R.id.text_voice_control);
        if (statusTextView != null) {
            statusTextView.setText(status);
        }
    }

    public void showAnimated(View content, View anchor) {
        int location[] = new int[2];
        anchor.getLocationOnScreen(location);

        // Recomputed because the anchor may have moved since construction; only the centre icon is
        // moved here, and the circles keep their constructor positions.
        int centerX = location[0] + anchor.getMeasuredWidth()/2;
        int centerY = location[1] + anchor.getMeasuredHeight()/2;
        int size = anchor.getMeasuredWidth();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.topMargin = centerY - size/2;
        params.leftMargin = centerX - size/2;
        centerIcon.setLayoutParams(params);
        // Top-left at (0, 0) makes the container's origin match the screen origin, which the
        // margin arithmetic relies on.
        showAtLocation(content, Gravity.TOP | Gravity.LEFT, 0, 0);
        for (int i = 0; i < circles.size(); i++) {
            final CircleView circle = circles.get(i);
            Animation animation = AnimationUtils.loadAnimation(context.getApplicationContext(),
                    R.anim.voice_control_circle_animation);
            // Start offsets of 0, 300 and 600 ms make the three circles pulse one after another.
            animation.setStartOffset(i*300);
            circle.startAnimation(animation);
        }


    }

    @Override
    public void dismiss() {
        for (int i = 0; i < circles.size(); i++) {
            final CircleView circle = circles.get(i);
            circle.clearAnimation();
        }
        super.dismiss();

    }

    private final class CircleView extends View{
        public CircleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The circle fills its view: centre at half the measured size and radius half the
            // width, so a 700 px view draws a 350 px radius.
            int x = getMeasuredWidth() / 2;
            int y = getMeasuredHeight() / 2;
            int radius = getMeasuredWidth() / 2;
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xFF006DFD);
            canvas.drawCircle(x, y, radius, paint);
        }

    }
}
