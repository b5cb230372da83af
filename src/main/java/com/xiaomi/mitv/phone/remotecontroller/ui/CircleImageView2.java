/*
 * Custom image view that draws one anti-aliased circle, filled or outlined, over its normal image,
 * in a color given as a resource id. The circle's geometry comes from realWidth, which the owner
 * sets, not from the view's measured size, so the owner must keep the two in step.
 */
package com.xiaomi.mitv.phone.remotecontroller.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public final class CircleImageView2 extends ImageView {
    private static final String TAG = "CircleImageView";
    private boolean solid = false;
    private int strokeWidth = 1;
    private final Paint paint = new Paint();
    private int colorResId;
    private int realWidth;

    public CircleImageView2(Context context) {
        super(context);
    }

    public final int getRealWidth() {
        return this.realWidth;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int realWidth = this.realWidth;
        // A 3-pixel margin is left inside realWidth and the center sits at realWidth/2 on both
        // axes; for realWidth 200 the circle is centered at (100, 100) with radius 97.
        int radius = realWidth / 2 - 3;
        int centerX = realWidth / 2;
        // colorResId starts at 0, so a color must be set before the first draw or the resource
        // lookup throws.
        paint.setColor(getContext().getResources().getColor(this.colorResId));
        if (this.solid) {
            this.paint.setStyle(Paint.Style.FILL);
        } else {
            // Stroke width only matters in outline mode; it defaults to 1.
            this.paint.setStrokeWidth(this.strokeWidth);
            this.paint.setStyle(Paint.Style.STROKE);
        }
        this.paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerX, radius, this.paint);
    }

    public final void setColorResId(int colorResId) {
        this.colorResId = colorResId;
    }

    public final void setRealWidth(int realWidth) {
        this.realWidth = realWidth;
    }

    public final void setSolid(boolean solid) {
        this.solid = solid;
    }

    public final void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
