/*
 * Full-screen popup shown while speech is captured. It places a voice button and a close button at
 * the anchor view's position, blurs a snapshot of the activity as the background, and animates
 * three circles around the anchor. showNearAnchor must run before startCircleAnimation or
 * hideCircles, because it creates the circle list they iterate. While shown, the popup is
 * registered as VoiceController's popup and listening is active. Partial text and text errors go
 * to the controller and stop the circles, and dismiss removes the registration and stops
 * listening.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.ai.SpeechResult;

import java.util.ArrayList;

import miui.util.ImageUtils;

public final class VoiceControlPopup extends PopupWindow implements VoiceController.VoiceListener {
    private static String TAG = "VoiceControlPopup";
    /**
     * Null until the first showNearAnchor call, which fills it with three circles that are reused
     * afterwards.
     */
    private ArrayList<CircleView> circleViews;
    private Context context;
    /**
     * A no-argument Handler is bound to the looper of the thread that builds the popup. onResult
     * uses it to hide the circles.
     */
    private Handler handler = new Handler();
    private ImageView voiceButton;
    private ImageView closeButton;

    /**
     * The inflated layout becomes the content. A width and height of -1 mean MATCH_PARENT, so the
     * popup covers the window, and focusable lets it take key input.
     */
    VoiceControlPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_ir_voice_control, null));
        this.context = context;
        setWidth(-1);
        setHeight(-1);
        setFocusable(true);
        View popupView = getContentView();
        ((FrameLayout) popupView.findViewById(R.id.layout_circle_container)).setVisibility(View.VISIBLE);
        voiceButton = (ImageView) popupView.findViewById(R.id.img_btn_voice);
        closeButton = (ImageView) popupView.findViewById(R.id.img_btn_close);
        final VoiceControlPopup popup = this;
        closeButton.setOnClickListener(new CloseClickListener(popup));
        voiceButton.setOnClickListener(new VoiceClickListener(popup));
    }

    /**
     * Sizes both buttons from the anchor, blurs the activity, builds the circles once, then shows
     * the popup and starts listening. The context must be an Activity because it is cast to reach
     * the decor view.
     */
    void showNearAnchor(View parent, View anchor) {
        View contentView = getContentView();
        int[] position = new int[2];
        anchor.getLocationOnScreen(position);
        // The button is square, with the anchor's measured width on both sides. An anchor that has
        // not been measured gives a 0 by 0 button.
        RelativeLayout.LayoutParams voiceBtnParams = new RelativeLayout.LayoutParams(
                anchor.getMeasuredWidth(),
                anchor.getMeasuredWidth()
        );
        voiceBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        voiceBtnParams.addRule(RelativeLayout.ALIGN_LEFT);
        // center the button over the anchor
        voiceBtnParams.leftMargin = position[0] + anchor.getMeasuredWidth() / 2 - anchor.getMeasuredWidth() / 2;
        // Anchor top plus half its height minus half the button side. Example: an anchor at y=1000
        // that is 120 tall and 100 wide gives 1000+60-50=1010.
        voiceBtnParams.topMargin = position[1] + anchor.getMeasuredHeight() / 2 - anchor.getMeasuredWidth() / 2;
        voiceButton.setLayoutParams(voiceBtnParams);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                anchor.getMeasuredWidth(),
                anchor.getMeasuredWidth()
        );
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // This mirrors the voice button, with the same offset applied as a right margin under
        // ALIGN_PARENT_RIGHT.
        layoutParams2.rightMargin = position[0] + anchor.getMeasuredWidth() / 2 - anchor.getMeasuredWidth() / 2;
        layoutParams2.topMargin = position[1] + anchor.getMeasuredHeight() / 2 - anchor.getMeasuredWidth() / 2;
        closeButton.setLayoutParams(layoutParams2);
        FrameLayout circleContainer = (FrameLayout) contentView.findViewById(R.id.layout_circle_container);
        Activity activity = (Activity) context;
        View decorView = activity.getWindow().getDecorView();
        // Enabling and building the drawing cache gives a bitmap of the activity's current screen.
        // The cache is destroyed afterwards whether or not the blur worked.
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bitmap = decorView.getDrawingCache();
        if (bitmap != null) {
            try {
                // The blur writes into a separate ARGB_8888 bitmap of the same size, which
                // outlives the destroyed cache. Any exception skips the background, and the popup
                // still shows.
                Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                ImageUtils.fastBlur(bitmap, copy, 50);
                circleContainer.setBackground(new BitmapDrawable(context.getResources(), copy));
            } catch (Exception ignored) {
            }
        }
        decorView.destroyDrawingCache();
        // Circles are built only once. Later calls keep the first size and position even if the
        // anchor has moved.
        if (circleViews == null || circleViews.size() == 0) {
            // The circle area is a square seven anchor widths wide, centred on the anchor's
            // centre. Example: width 100 at x=500 gives a 700 square with a left margin of
            // 500+50-350=200.
            int width = anchor.getMeasuredWidth() * 7;
            FrameLayout.LayoutParams circleAreaParams = new FrameLayout.LayoutParams(width, width);
            circleAreaParams.leftMargin = position[0] + anchor.getMeasuredWidth() / 2 - width / 2;
            circleAreaParams.topMargin = position[1] + anchor.getMeasuredHeight() / 2 - width / 2;
            circleViews = new ArrayList<>();
            // All three circles share one LayoutParams object and stay invisible until they are
            // animated.
            for (int i = 0; i < 3; i++) {
                CircleView circleView = new CircleView(context);
                circleView.setVisibility(View.INVISIBLE);
                circleContainer.addView(circleView, circleAreaParams);
                circleViews.add(circleView);
            }
        }
        // Shown at the top-left with no offset, to match the screen coordinates used for the
        // margins above.
        showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, 0);
        // Registering here gives VoiceController a reference to the popup. dismiss clears it
        // again.
        VoiceController.getInstance().popup = this;
        startCircleAnimation();
        VoiceController.getInstance().startListening();
    }

    /**
     * Repeats the constructor's view lookup and listener wiring on the current content view.
     */
    private void bindViews() {
        final View decorView = getContentView();
        ((FrameLayout) decorView.findViewById(R.id.layout_circle_container)).setVisibility(View.VISIBLE);
        voiceButton = (ImageView) decorView.findViewById(R.id.img_btn_voice);
        closeButton = (ImageView) decorView.findViewById(R.id.img_btn_close);
        final VoiceControlPopup popup = this;
        closeButton.setOnClickListener(new CloseClickListener(popup));
        voiceButton.setOnClickListener(new VoiceClickListener(popup));
    }

    /**
     * Each circle gets its own animation instance with start offsets of 0, 300 and 600 ms, so the
     * circles start one after another. Requires the list that showNearAnchor creates.
     */
    final void startCircleAnimation() {
        for (int i = 0; i < circleViews.size(); i++) {
            CircleView circleView = circleViews.get(i);
            circleView.setVisibility(View.VISIBLE);
            Animation circleAnimation = AnimationUtils.loadAnimation(context, R.anim.voice_control_circle_animation);
            circleAnimation.setStartOffset((long) (i * 300));
            circleView.startAnimation(circleAnimation);
        }
    }

    /**
     * Looks up the text view on each call and does nothing if the layout lacks it.
     */
    private void showText(String text) {
        TextView textView = (TextView) getContentView().findViewById(R.id.text_voice_control);
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public final void onListeningStart() {
    }

    @Override
    public final void onSpeechResult(SpeechResult result) {
    }

    /**
     * Partial text takes the same route as a text error: it is forwarded to the controller, then
     * the circles are stopped.
     */
    @Override
    public final void onPartialText(String text) {
        onResult(text);
    }

    @Override
    public final void onSpeechError(SpeechResult result) {
    }

    @Override
    public final void onTextError(String text) {
        onResult(text);
    }

    /**
     * clearAnimation stops any running animation before the circle is hidden. Requires the list
     * that showNearAnchor creates.
     */
    private void hideCircles() {
        for (int i = 0; i < circleViews.size(); i++) {
            CircleView circleView = circleViews.get(i);
            circleView.clearAnimation();
            circleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The controller is notified at once on the calling thread. Hiding the circles is posted to
     * the handler's thread so the view changes run there.
     */
    private void onResult(String text) {
        VoiceController.getInstance().notifyResult(text);
        handler.post(new Runnable() {
            @Override
            public final void run() {
                VoiceControlPopup.this.hideCircles();
            }
        });
    }

    /**
     * Clears the controller's popup reference, stops the circles and listening, then lets
     * PopupWindow remove the window. The close button reaches this through CloseClickListener.
     */
    @Override
    public final void dismiss() {
        VoiceController.getInstance().popup = null;
        hideCircles();
        VoiceController.getInstance().stopListening();
        super.dismiss();
    }

    /**
     * Plain view that draws one filled circle centred in its bounds. Its whole look comes from
     * onDraw.
     */
    private final class CircleView extends View {
        public CircleView(Context context) {
            super(context);
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int x = getMeasuredWidth() / 2;
            int y = getMeasuredHeight() / 2;
            // The radius uses half the width only. The circles here are laid out as squares, so
            // the circle fits both ways.
            int radius = getMeasuredWidth() / 2;
            // A new anti-aliased Paint with a fixed packed colour value is built on every draw.
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(-16749059);
            canvas.drawCircle((float) x, (float) y, (float) radius, mPaint);
        }
    }
}
