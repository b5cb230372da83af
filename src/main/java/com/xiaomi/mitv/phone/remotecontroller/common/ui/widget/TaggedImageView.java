/*
 * An image view that draws an optional bitmap tag over its normal content, either centred or flush
 * with the bottom-right corner. setDrawableTag decodes and stores the bitmap and requests a
 * redraw, and onDraw places it after the image is painted.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TaggedImageView extends ImageView {
    private Bitmap tagBitmap;
    private boolean tagCenter;
    private Paint paint;

    public TaggedImageView(Context context) {
        super(context);
        // A default Paint is enough because the bitmap is drawn unscaled and untinted.
        paint = new Paint();
    }

    public TaggedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public TaggedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no tag, only the image is drawn.
        if(tagBitmap == null) {
            return;
        }

        int w, h;
        if(tagCenter) {
            // Example: a 200x200 canvas and a 40x40 tag draw at (80,80) when centred and at
            // (160,160) otherwise, touching the right and bottom edges.
            w = (canvas.getWidth() - tagBitmap.getWidth()) / 2;
            h = (canvas.getHeight() - tagBitmap.getHeight()) / 2;
        } else {
            w = canvas.getWidth() - tagBitmap.getWidth();
            h = canvas.getHeight() - tagBitmap.getHeight();
        }
        canvas.drawBitmap(tagBitmap, w, h, paint);
    }

    public void setDrawableTag(int resId) {
        // A resource id of 0 clears the tag.
        if(resId == 0) {
            tagBitmap = null;
        } else {
            // The resource is decoded again on every call, with no caching.
            tagBitmap = BitmapFactory.decodeResource(getResources(), resId);
        }
        invalidate();
    }

    public void setTagCenter(boolean tagCenter) {
        // There is no invalidate here, so the new position appears only on the next redraw.
        this.tagCenter = tagCenter;
    }
}
