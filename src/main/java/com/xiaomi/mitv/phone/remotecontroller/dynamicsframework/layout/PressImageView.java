/*
 * Image view that crops its picture to fill the view, paints a poster mask over it after the image
 * is drawn, and darkens itself while a finger is down. onTouchEvent sets or clears the pressed
 * flag and calls invalidate, and onDraw reads that flag on the next pass. setNoMask turns off only
 * the mask, not the pressed overlay. The two mask drawables are static, so every instance shares
 * them once the first one has been drawn.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evlerio.flvuk.remotecontroller.R;

public class PressImageView extends ImageView {
    /**
     * Reset on every draw to span the whole view from its origin.
     */
    Rect bounds = new Rect();       //复用，避免反复new对象
    /**
     * Both masks are loaded together on the first draw, so a null landscapeMask means neither has
     * been loaded yet.
     */
    static Drawable landscapeMask;
    static Drawable portraitMask;

    private TextPaint textPaint;

    private String text;

    private boolean pressed = false;

    private boolean noMask = false;

    public PressImageView(Context context) {
        this(context, null);
    }

    public PressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressImageView(Context context, AttributeSet attrs, int defStyle) {
        // super gets the application context, so getContext() on this view returns that context
        // rather than the caller's.
        super(context.getApplicationContext(), attrs, defStyle);
        setScaleType(ScaleType.CENTER_CROP);
    }

    private void setTextData(String text, TextPaint paint) {
        this.text = text;
        textPaint = paint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!noMask) {
            if (landscapeMask == null) {
                landscapeMask = getResources().getDrawable(R.drawable.poster_mask_h);
                portraitMask = getResources().getDrawable(R.drawable.poster_mask_v);
            }
            bounds.set(0, 0, getWidth(), getHeight());
            // A square view counts as portrait: 300x200 takes the landscape mask, while 200x200
            // takes the portrait one.
            if (getWidth() > getHeight()) {
                landscapeMask.setBounds(bounds);
                landscapeMask.draw(canvas);
            } else {
                portraitMask.setBounds(bounds);
                portraitMask.draw(canvas);
            }
        }
        // Drawn last so the translucent black layer covers both the image and the mask.
        if (pressed)
            canvas.drawColor(Color.parseColor("#4c000000"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            invalidate();
        } else if (pressed && event.getAction() == MotionEvent.ACTION_MOVE) {
        } else {
            // Reached by any action not handled above, including a move that arrives while not
            // pressed; a move while pressed falls into the empty branch and leaves the overlay as
            // it is.
            pressed = false;
            invalidate();
        }
        // The flag is only visual state; the event still goes to ImageView, which decides whether
        // it is consumed and handles clicks.
        return super.onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    public void setNoMask(boolean noMask) {
        this.noMask = noMask;
    }

}
