/*
 * SwipeRefreshLayout that keeps the spinner off while hidden but remembers the refreshing state
 * requested meanwhile. Callers invoke beforeHidden() and beforeShown() around visibility changes.
 * setRefreshing() always records the value but applies it only while visible, and beforeShown()
 * restores it.
 */
package co.ralderia.sensy.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PoliteSwipeRefreshLayout extends SwipeRefreshLayout {
    private boolean isVisible = true;
    private boolean actualRefreshingState = false;

    public PoliteSwipeRefreshLayout(Context context) {
        super(context);
    }

    public PoliteSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void beforeHidden() {
        super.setRefreshing(false);
        isVisible = false;
    }

    public void beforeShown() {
        super.setRefreshing(actualRefreshingState);
        isVisible = true;
    }

    @Override
    public boolean isRefreshing() {
        // While hidden, the spinner is forced off, so the recorded state is reported instead.
        return isVisible ? super.isRefreshing() : actualRefreshingState;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if(isVisible) {
            super.setRefreshing(refreshing);
        }
        actualRefreshingState = refreshing;
    }
}
