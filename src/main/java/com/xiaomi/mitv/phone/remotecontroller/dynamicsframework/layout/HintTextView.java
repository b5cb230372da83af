/*
 * Paints a DisplayItem's hint straight onto the canvas, drawing each non-empty part (left,
 * centered and right) with the hint's prefix on one shared baseline. The margins, baseline and
 * TextPaint are static, set up by the first instance's constructor and shared by every later
 * instance. A caller sets item and width (LinearBaseCardView.bindHint or setHint) and then calls
 * invalidate, which leads to onDraw.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

public class HintTextView extends View {

    /**
     * -1 means not yet computed; the constructor tests leftMargin alone as the sentinel for the
     * whole static group.
     */
    private static int leftMargin = -1;
    private static int rightMargin = -1;
    private static int topOffset = -1;
    private static int textSize = -1;
    private static int textColor = -1;
    private static int viewHeight = -1;
    private static int textHeight = -1;
    private static int baseline = -1;
    static TextPaint paint;
    DisplayItem item;
    int width;

    private static TextView measurer;

    public HintTextView(Context context) {
        this(context, null, 0);
    }

    public HintTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HintTextView(Context context,
                        AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (leftMargin == -1) {
            leftMargin = getResources().getDimensionPixelSize(R.dimen.video_common_interval_21);
            rightMargin = getResources().getDimensionPixelSize(R.dimen.video_common_interval_21);
            topOffset = getResources().getDimensionPixelOffset(R.dimen.video_common_interval_14);
            textSize = 30;
            textColor = getResources().getColor(android.R.color.white);
            viewHeight =  90;
            // The TextView, built on the application context, serves only to supply a TextPaint;
            // that paint is shared, so changing its size or color affects every HintTextView.
            measurer = new TextView(context.getApplicationContext());
            paint = measurer.getPaint();
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            textHeight = (int) (paint.getFontMetrics().descent - paint.getFontMetrics().top);
            // Integer division drops the remainder: with textHeight 37, 37 / 4 = 9, and with
            // topOffset 14 the baseline is 90 - 14 - 9 = 67.
            baseline = viewHeight - topOffset - textHeight / 4 * 1;
        }
    }

    private void setHint(final DisplayItem item, int width) {
        this.item = item;
        this.width = width;
        // The shared text size is reset to 30 on each bind, undoing any change made through the
        // shared paint.
        paint.setTextSize(30f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every non-empty part is drawn in the same pass, unlike the tile's bind, where only the
        // first non-empty part is shown.
        if (item != null && item.hint != null) {
            Log.e("HintTextView ", "hint prefix_type: " + item.hint.prefix_type() + " prefix_content:" + item.hint.prefix_content());
            Log.e("HintTextView", " item.hint.getPrefix(): " + item.hint.getPrefix());
            if (!TextUtils.isEmpty(item.hint.left())) {
                 canvas.drawText(item.hint.getPrefix() + item.hint.left(), leftMargin, baseline, paint);
            }
            if (!TextUtils.isEmpty(item.hint.mid())) {
                float hintWidth = paint.measureText(item.hint.getPrefix() + item.hint.mid());
                // Example: width 300 and hintWidth 100 start the text at 100; text wider than the
                // view starts at 0.
                int startCenterDrawinX =  (int)((width - hintWidth) / 2);
                // 太长直接居左边显示了
                if ( hintWidth > width) {
                    startCenterDrawinX = 0;
                }
                canvas.drawText(item.hint.getPrefix() + item.hint.mid(), startCenterDrawinX, baseline, paint);
            }
            if (!TextUtils.isEmpty(item.hint.right())) {
                float hintWidth = paint.measureText(item.hint.getPrefix() + item.hint.right());
                // Example: width 300, hintWidth 100 and rightMargin 20 start at 180; a negative
                // start, or text wider than the view, falls back to 0.
                int startDrawinX =  (int)(width - hintWidth - HintTextView.rightMargin);
                // 太长直接居左边显示了
                if (hintWidth > width || startDrawinX < 0) {
                    startDrawinX = 0;
                }
                canvas.drawText(item.hint.getPrefix() + item.hint.right(), startDrawinX, baseline, paint);
            }
        }
    }
}
