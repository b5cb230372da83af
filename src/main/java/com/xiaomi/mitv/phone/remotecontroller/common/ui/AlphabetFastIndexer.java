package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter strip beside a sorted list ("#", A to Z). Touching a letter scrolls the attached list to the first row
 * of that section (through the adapter's SectionIndexer); the list's scrolling marks the letter of its top row.
 */
public class AlphabetFastIndexer extends View {
    private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private int currentIndex = -1;
    private boolean vertical = true;

    public AlphabetFastIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Letters one under the other (true) or side by side. */
    public void setVerticalPosition(boolean vertical) {
        this.vertical = vertical;
        invalidate();
    }

    public void attachListView(ListView listView) {
        this.listView = listView;
    }

    /** Marks the letter of the list's top row. */
    public void setCurrentSection(String letter) {
        currentIndex = letter == null ? -1 : LETTERS.indexOf(letter.toUpperCase());
        invalidate();
    }

    /** The list's own scroll listener, called after the strip has seen the scroll. */
    public AbsListView.OnScrollListener wrapScrollListener(final AbsListView.OnScrollListener listener) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listener != null) {
                    listener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (listener != null) {
                    listener.onScroll(view, first, visible, total);
                }
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = LETTERS.length();
        float size = vertical ? getHeight() : getWidth();
        float at = vertical ? event.getY() : event.getX();
        int index = size <= 0 ? -1 : Math.min(count - 1, Math.max(0, (int) (at * count / size)));
        if (index >= 0) {
            scrollToLetter(LETTERS.charAt(index));
        }
        return true;
    }

    /** Scrolls the list to the first section that starts with the letter. */
    public void scrollToLetter(char letter) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) { // a list with a header row: its own adapter, rows after the header
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        Object[] sections = ((SectionIndexer) adapter).getSections();
        for (int i = 0; sections != null && i < sections.length; i++) {
            if (String.valueOf(sections[i]).toUpperCase().startsWith(String.valueOf(letter))) {
                listView.setSelection(listView.getHeaderViewsCount() + ((SectionIndexer) adapter).getPositionForSection(i));
                setCurrentSection(String.valueOf(letter));
                return;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = LETTERS.length();
        float step = (vertical ? getHeight() : getWidth()) / (float) count;
        paint.setTextSize(Math.max(8f, Math.min(step * 0.8f, 40f)));
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentIndex ? Color.rgb(0xFF, 0x67, 0x00) : Color.DKGRAY);
            float x = vertical ? getWidth() / 2f : step * (i + 0.5f);
            float y = vertical ? step * (i + 0.8f) : getHeight() / 2f;
            canvas.drawText(String.valueOf(LETTERS.charAt(i)), x, y, paint);
        }
    }
}
