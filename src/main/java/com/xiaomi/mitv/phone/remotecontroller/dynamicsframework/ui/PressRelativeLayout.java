/*
 * Draws a RelativeLayout background as a rounded-rectangle bitmap that switches colour while a
 * touch is held. setRoundedBackground renders the normal bitmap, sets it as the background and
 * stores the size and corner radius. onDraw paints either that bitmap or a pressed one, built on
 * first need from the same size and the colour given to setPressedColor. onTouchEvent flips the
 * pressed flag and invalidates, then lets RelativeLayout handle the event.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PressRelativeLayout extends RelativeLayout {
    /**
     * Read by onDraw to pick a bitmap. It is set on ACTION_DOWN and cleared on release, on cancel
     * and on most other actions.
     */
    private boolean pressed = false;

    public PressRelativeLayout(Context context) {
        this(context, null, 0);
    }

    public PressRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns a transparent bitmap with an anti-aliased filled rounded rectangle covering its
     * whole area. Bitmap.createBitmap throws for a width or height of 0 or less.
     */
    private static Bitmap createRoundedBitmap(int color, int width, int height, float rx) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, rx, rx, paint);

        return output;
    }

    /**
     * Must run before the first pressed draw, because the pressed bitmap takes its size and radius
     * from the fields stored here.
     */
    public final void setRoundedBackground(int color, int width, int height, float rx) {
        this.width = width;
        this.height = height;
        this.cornerRadius = rx;

        this.normalBitmap = createRoundedBitmap(color, width, height, rx);

        BitmapDrawable bp = new BitmapDrawable(getResources(), normalBitmap);
        setBackground(bp);
    }

    /** The colour of the rounded bitmap drawn while the layout is pressed. */
    public final void setPressedColor(int color) {
        this.color = color;
    }

    private int width;
    private int height;
    private float cornerRadius;
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;
    private int color;

    @Override
    protected void onDraw(Canvas canvas) {
        long current = System.currentTimeMillis();
        if (pressed) {
            // Built lazily once and then reused, so the color field is read only at the first
            // pressed draw.
            if (pressedBitmap == null) {
                pressedBitmap = createRoundedBitmap(color, width, height, cornerRadius);
            }

            if (pressedBitmap != null) {
                canvas.drawBitmap(pressedBitmap, 0, 0, null);
            }
        } else {
            // Both bitmaps are drawn unscaled at the top-left, at the size passed to
            // setRoundedBackground.
            if (normalBitmap != null) {
                canvas.drawBitmap(normalBitmap, 0, 0, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
            invalidate();
        } else if (!(event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL)) {
            pressed = false;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE || !pressed || event.getAction() != MotionEvent.ACTION_MOVE) {
            pressed = false;
            invalidate();
        }
        // The return value comes from RelativeLayout, so this override changes only the drawing
        // state.
        return super.onTouchEvent(event);
    }
}
