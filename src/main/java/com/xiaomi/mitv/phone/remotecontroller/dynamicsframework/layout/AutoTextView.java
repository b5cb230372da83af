/*
 * Draws a title of up to two lines, and optionally a one-line subtitle, straight onto the canvas,
 * wrapping the title by measured text width. Both TextPaint objects are static: the first
 * constructed instance creates them from an inflated title_textview layout, and every instance
 * then shares them. updateTextSizes sets their sizes. setTexts stores the strings and invalidates,
 * and onDraw splits the title with splitText and places the lines using font metrics.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

public class AutoTextView extends View {
    final static String TAG = "AutoTextView";
    private String title;
    private String subtitle;
    static TextPaint titlePaint;
    static TextPaint subtitlePaint;

    private AutoTextView(Context context) {
        this(context, null, 0);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only the first instance creates the shared paints; two separate inflations give the
        // title and subtitle independent TextPaint objects.
        if (titlePaint == null) {
            TextView view = (TextView) View.inflate(getContext().getApplicationContext(),
                    R.layout.title_textview, null);
            titlePaint = view.getPaint();
            titlePaint.setColor(getResources().getColor(android.R.color.black));

            view = (TextView) View.inflate(getContext().getApplicationContext(),
                    R.layout.title_textview, null);
            subtitlePaint = view.getPaint();
            subtitlePaint.setColor(getResources().getColor(android.R.color.black));

            updateTextSizes();
        }
    }

    private void initPaints() {
        if (titlePaint == null) {
            TextView view = (TextView) View.inflate(getContext().getApplicationContext(),
                    R.layout.title_textview, null);
            titlePaint = view.getPaint();
            titlePaint.setColor(getResources().getColor(android.R.color.black));

            view = (TextView) View.inflate(getContext().getApplicationContext(),
                    R.layout.title_textview, null);
            subtitlePaint = view.getPaint();
            subtitlePaint.setColor(getResources().getColor(android.R.color.black));

            updateTextSizes();
        }
    }

    /**
     * If the main title is empty, the subtitle moves up into the title slot and the subtitle is
     * cleared; a title that is still null becomes "". Sizes are re-applied to the shared paints on
     * every call.
     */
    public void setTexts(String mainTitle, String subtitle) {
        this.title = mainTitle;
        this.subtitle = subtitle;
        updateTextSizes();
        if (TextUtils.isEmpty(mainTitle)) {
            this.title = this.subtitle;
            this.subtitle = "";
        }
        if (TextUtils.isEmpty(this.title))
            this.title = "";
        invalidate();
    }

    /**
     * Wraps the text greedily by character. For example, "abcd" at a width that fits two
     * characters: at i=2, "abc" is too wide, so "ab" is emitted and start becomes 2; at i=4 the
     * tail "cd" is emitted, giving ["ab","cd",null,null]. The array is sized to the character
     * count, an upper bound on lines, and unused slots stay null.
     */
    private static String[] splitText(final String text, Paint paint, float width) {
        final int length = text.length();
        float measuredLength = paint.measureText(text);
        String[] lines;
        if (measuredLength <= width) {
            lines = new String[]{text};
        } else {
            lines = new String[length];
            int i = 0, start = 0, lineCount = 0;
            for (i = 1; i <= length; i++) {
                // The i + 1 < length guard means the last character never causes a break; it
                // always joins the final tail line.
                if (i + 1 < length && paint.measureText(text, start, i + 1) > width) {
                    lines[lineCount++] = (String) text.subSequence(start, i);
                    start = i;

                }

                if (i == length && (start < length)) {
                    lines[lineCount] = (String) text.subSequence(start, length);
                    break;
                } else if (i > length) {
                    lines[lineCount] = (String) text.subSequence(start, length);
                    break;
                }
            }
        }

        return lines;
    }

    private static void updateTextSizes() {
        // Fixed pixel sizes: 28 * 1.5 = 42 for the title and 24 * 1.5 = 36 for the subtitle.
        if (titlePaint != null)
            titlePaint.setTextSize(28 * 1.5f);
        if (subtitlePaint != null)
            subtitlePaint.setTextSize(24 * 1.5f);
    }

    public TextPaint getPaint() {
        return subtitlePaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long start = System.currentTimeMillis();
        float lineHeight = 0;
        float leading = 0;
        int LINE_COUNT = 2;
        float y = 0f;
        if (!TextUtils.isEmpty(title)) {
            Paint.FontMetrics metrics = titlePaint.getFontMetrics();
            lineHeight = metrics.descent - metrics.ascent;
            leading = metrics.leading;
            // The first baseline sits one line height plus 10 px below the top; each later line
            // adds line height plus leading.
            y += lineHeight + 10;
            // The 8 px subtracted from the view width leaves a margin on the right when wrapping.
            String lines[] = title.length() > 0 ? splitText(title, titlePaint, getWidth() - 8) : new String[0];
            int linePrinted = 0;
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (i == 0 && linePrinted < LINE_COUNT) {
                    canvas.drawText(line, 0, y, titlePaint);
                    ++linePrinted;
                    y += (lineHeight + leading);
                } else if (!TextUtils.isEmpty(line) && (linePrinted < LINE_COUNT)) {
                    canvas.drawText(line, 0, y, titlePaint);
                    ++linePrinted;
                    y += (lineHeight + leading);
                }
            }

            y = y + 3;
            // The subtitle is drawn 3 px below the last title line, and only when the title took
            // exactly one line; with an empty title nothing at all is drawn.
            if (!TextUtils.isEmpty(subtitle) && (linePrinted == 1)) {
                canvas.drawText(subtitle, 0, y, subtitlePaint);
            }
        }
    }
}
