/*
 * A TextView that paints an optional bitmap tag on top of its text. The tag sits either in the
 * middle or against the bottom-right corner. Setting a resource id decodes the bitmap and triggers
 * a redraw, and passing 0 removes it.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class TaggedTextView extends TextView {
    private Paint paint;
    private Bitmap tagBitmap;
    private boolean tagCenter;

    public TaggedTextView(Context context) {
        super(context);
        // One Paint is created per view and reused for every tag draw.
        paint = new Paint();
    }

    public TaggedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public TaggedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text is drawn first, so the tag overlaps it.
        super.onDraw(canvas);
        if (tagBitmap == null) {
            return;
        }
        int w, h;
        if (tagCenter) {
            // Example: a 300x100 canvas and a 20x20 tag give (140,40) when centred, or (280,80) in
            // the corner.
            w = (canvas.getWidth() - tagBitmap.getWidth()) / 2;
            h = (canvas.getHeight() - tagBitmap.getHeight()) / 2;
        } else {
            w = canvas.getWidth() - tagBitmap.getWidth();
            h = canvas.getHeight() - tagBitmap.getHeight();
        }

        canvas.drawBitmap(tagBitmap, w, h, paint);
    }

    public void setDrawableTag(int id) {
        if (id == 0) {
            tagBitmap = null;
        } else {
            // The bitmap is decoded at full resource size on each call and never scaled to the
            // view.
            tagBitmap = BitmapFactory.decodeResource(getResources(), id);
        }
        invalidate();
    }

    public void setTagCenter(boolean center) {
        // Only the flag is stored. The change shows once something else invalidates the view.
        tagCenter = center;
    }
}
