/*
 * Draws a one-pixel, anti-aliased stroked circle on top of the ImageView's own content. Radius and
 * box size come from dimension resources, and the color is set by the caller.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.evlerio.flvuk.remotecontroller.R;

public final class RippleRingView extends ImageView {
    private int colorResId;
    private int radius = 72;
    private int rippleWidth = 100;
    private Paint paint = new Paint();

    public RippleRingView(Context context) {
        super(context);
        this.radius = getResources().getDimensionPixelSize(R.dimen.match_rripple_ring_radius);
        this.rippleWidth = getResources().getDimensionPixelSize(R.dimen.match_rripple_ring_radius2);
    }

    public final int getRadius() {
        return this.radius;
    }

    public final int getRippleWidth() {
        return this.rippleWidth;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The center sits at half of rippleWidth on both axes; a width of 100 puts it at (50, 50).
        int x = this.rippleWidth / 2;
        int y = x;
        int rad = this.radius;
        // The color is resolved on every draw, so setColorResId must be called with a valid color
        // id before the first draw.
        this.paint.setColor(getContext().getResources().getColor(this.colorResId));
        this.paint.setStrokeWidth(1.0f);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);
        canvas.drawCircle((float) x, (float) y, (float) rad, this.paint);
    }

    public final void setColorResId(int colorResId) {
        this.colorResId = colorResId;
    }
}
