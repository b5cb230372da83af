/*
 * Draws a pull-to-refresh indicator inside a clip rectangle on a host view's canvas, in one of
 * three modes chosen from shared state. While idle, setProgress stores a drag fraction and draw
 * paints a single centre circle sized by it. start switches to a looping two-second animation of
 * coloured circles that grow from the centre over a changing background. stop begins a one-second
 * fade tracked by fadeStartTime, and each animated draw posts another invalidation, so the host
 * keeps calling draw until the fade ends. setClipBounds must be called first, because every
 * position comes from clipBounds.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.swiperefresh;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

final class SwipeRefreshIndicator {
    private static final int ANIMATION_DURATION_MS = 2000;
    /**
     * Default colours are ARGB black at different alpha levels; setColors replaces all four.
     */
    private static final int FAINT_COLOR = 0x1a000000;
    private static final int DARK_GRAY_COLOR = 0xb3000000;
    private static final int LIGHT_GRAY_COLOR = 0x4d000000;
    private static final int MIN_VALUE_COLOR = 0x80000000;
    private final Paint paint = new Paint();
    private final RectF arcRect = new RectF();

    private static final Interpolator INTERPOLATOR = InterpolatorFactory.createInterpolator();

    private View view;

    private int colorStart;
    private int colorSecond;
    private int colorThird;
    private int colorFourth;

    private Rect clipBounds = new Rect();
    private float progress;
    /**
     * Origin of the animation clock, taken from AnimationUtils; setProgress resets it to 0.
     */
    private long startTime;
    private boolean running;

    public SwipeRefreshIndicator(View view) {
        this.view = view;
        colorStart = DARK_GRAY_COLOR;
        colorSecond = MIN_VALUE_COLOR;
        colorThird = LIGHT_GRAY_COLOR;
        colorFourth = FAINT_COLOR;
    }

    /**
     * Fills a circle of radius width centred at (width, centerY), scaled by the interpolated
     * value, so the drawn radius is width times INTERPOLATOR(value). Callers pass cx as width, so
     * a full-size circle spans the clip width. value is expected in 0..1.
     */
    private void drawScaledCircle(Canvas canvas, float width, float centerY, int color, float value) {
        paint.setColor(color);
        canvas.save();
        canvas.translate(width, centerY);
        float interpolatedTime = INTERPOLATOR.getInterpolation(value);
        canvas.scale(interpolatedTime, interpolatedTime);
        canvas.drawCircle(0, 0, width, paint);
        canvas.restore();
    }

    /**
     * The parameters receive the centre point (cx, cy), not sizes, and the radius is cx *
     * progress, so progress 1 reaches the half-width.
     */
    private void drawCenterCircle(Canvas canvas, int width, int height) {
        paint.setColor(colorStart);
        canvas.drawCircle((float) width, (float) height, width * progress, paint);
    }

    private boolean isRunning() {
        return running || fadeStartTime > 0;
    }

    /**
     * Non-zero while the fade after stop is running; draw sets it back to 0 once the fade has
     * lasted FADE_DURATION_MS.
     */
    private long fadeStartTime;
    private static final int FADE_DURATION_MS = 1000;

    /**
     * Ignored while already running. Otherwise it restarts the clock so that the first cycle shows
     * the colorStart background. postInvalidate may be called off the UI thread.
     */
    final void start() {
        if (!running) {
            progress = 0;//start from 0
            startTime = AnimationUtils.currentAnimationTimeMillis();
            running = true;
            view.postInvalidate();
        }
    }

    /**
     * Sets the drag fraction shown in idle mode; draw paints it only for values in (0, 1].
     */
    final void setProgress(float value) {
        progress = value;
        startTime = 0;
        ViewCompat.postInvalidateOnAnimation(view);
    }

    /**
     * left is fixed at 0, so the centre x used in draw is half of right.
     */
    final void setClipBounds(int top, int right, int bottom) {
        clipBounds.left = 0;
        clipBounds.top = top;
        clipBounds.right = right;
        clipBounds.bottom = bottom;
    }

    final void setColors(int color1, int color2, int color3, int color4) {
        colorStart = color1;
        colorSecond = color2;
        colorThird = color3;
        colorFourth = color4;
    }

    final void draw(Canvas canvas) {
        int bounds_width = clipBounds.width();
        int bounds_height = clipBounds.height();
        // cy is the vertical middle of the clip rectangle; for example, top 100 and bottom 300
        // give cy 200.
        int cx = bounds_width / 2;
        int cy = clipBounds.bottom - bounds_height / 2;

        // Everything is drawn under this save, and every exit restores to saveCount so the clip
        // does not leak to the caller.
        int saveCount = canvas.save();
        canvas.clipRect(clipBounds);

        if (!(running || fadeStartTime > 0)) {
            if (progress > 0 && progress <= 1) {
                drawCenterCircle(canvas, cx, cy);
            }
        } else {
            long now = AnimationUtils.currentAnimationTimeMillis();
            // curTime is the position within the current two-second cycle and cycle counts
            // completed cycles; for example, 4500 ms after start gives curTime 500 and cycle 2.
            long curTime = (now - startTime) % ANIMATION_DURATION_MS;
            long cycle = (now - startTime) / ANIMATION_DURATION_MS;

            // Maps a cycle's 0..1999 ms onto value 0..~100; for example, 500 ms gives 25.
            float value = curTime / 20.0f;

            boolean restoreCount = false;
            if (!running) {
                // When the fade is finished, fadeStartTime is cleared so the next draw falls into
                // idle mode, and the method returns without posting another frame.
                if ((now - fadeStartTime) >= FADE_DURATION_MS) {
                    fadeStartTime = 0;
                    canvas.restoreToCount(saveCount);
                    return;
                }
                // fade runs from 0 to 0.999 over one second; for example, 400 ms gives 0.4. It
                // sets the width of the layer bounds, which grow outward from cx.
                float fade = (now - fadeStartTime) % FADE_DURATION_MS;
                fade = fade / 10 / 100;
                float interpolatedTime = INTERPOLATOR.getInterpolation(fade);

                float scale = cx * interpolatedTime;

                arcRect.set(cx - scale, 0, cx + scale, bounds_height);


                // The layer is saved after saveCount, so the later restoreToCount(saveCount) pops
                // it together with the clip.
                canvas.saveLayerAlpha(arcRect, 0, 0);
                restoreCount = true;
            }
            // The first cycle keeps the colorStart background; later cycles change the background
            // every quarter cycle.
            if (cycle == 0) {
                canvas.drawColor(colorStart);
            } else {
                if (value >= 0 && value < 25) {
                    canvas.drawColor(colorFourth);
                } else if (value >= 25 && value < 50) {
                    canvas.drawColor(colorStart);
                } else if (value >= 50 && value < 75) {
                    canvas.drawColor(colorSecond);
                } else {
                    canvas.drawColor(colorThird);
                }
            }
            // Each colour's circle grows from 0 to full size over a window of 50 value units,
            // overlapping the next circle. The first circle starts half-grown; for example, value
            // 10 gives (25+10)*2/100 = 0.7.
            if ((value >= 0) && (value <= 25)) {
                drawScaledCircle(canvas, cx, cy, colorStart, (25.0f + value) * 2.0f / 100.0f);
            }
            if ((value >= 0) && (value <= 50)) {
                drawScaledCircle(canvas, cx, cy, colorSecond, 2 * value / 100);
            }
            if ((value >= 25) && (value <= 75)) {
                drawScaledCircle(canvas, cx, cy, colorThird, (value - 25) * 2 / 100);
            }
            if ((value >= 50) && (value <= 100)) {
                drawScaledCircle(canvas, cx, cy, colorFourth, (value - 50) * 2 / 100);
            }
            if ((value >= 75) && (value <= 100)) {
                drawScaledCircle(canvas, cx, cy, colorStart, (value - 75) * 2 / 100);
            }

            // During the fade, a positive progress (one set by setProgress after stop) is drawn
            // again on a fresh clip outside the layer.
            if (progress > 0 && restoreCount) {
                canvas.restoreToCount(saveCount);
                saveCount = canvas.save();
                canvas.clipRect(clipBounds);
                drawCenterCircle(canvas, cx, cy);
            }
            // Requests the next frame, which keeps the animation looping until the fade branch
            // returns.
            ViewCompat.postInvalidateOnAnimation(view);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Acts only while running: it clears progress and starts the one-second fade handled in draw.
     */
    final void stop() {
        if (running) {
            progress = 0f;
            fadeStartTime = AnimationUtils.currentAnimationTimeMillis();
            running = false;
            view.postInvalidate();
        }
    }
}
