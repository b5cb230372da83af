/*
 * Layout that turns vertical finger movement into drag-start and drag-end callbacks. A drag starts
 * once the finger moves more than thresholdRatio of the view height away from the last recorded Y.
 * It ends on up or cancel, and the listener hears each start and end once per drag. lastTouchY and
 * dragging carry state between the events of a single gesture.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class VerticalRulerWidget extends RelativeLayout {
    private static final String TAG = "VerticalRulerWidget";

    private float thresholdRatio = 0.1f;
    private int lastTouchY = 0;
    private boolean dragging = false;
    private RulerListener listener;

    public interface RulerListener{
        void onDragStart();
        void onDragEnd();
    }

    private void setupTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        lastTouchY = (int)event.getY();
                        dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // For example, with a height of 500 and a ratio of 0.1 the threshold is 50
                        // px. After a down at Y 100, a move to Y 151 starts the drag and moves the
                        // reference point to 151.
                        int threshold = (int) (getHeight()*thresholdRatio);
                        float y = event.getY();
                        if (Math.abs(y - lastTouchY) > threshold){
                            // Later moves are measured from this new point; once dragging, further
                            // crossings only update it.
                            lastTouchY = (int)event.getY();
                            if (!dragging) {
                                dragging = true;
                                if (listener != null) listener.onDragStart();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Only a gesture that actually crossed the threshold reports an end, so a
                        // plain tap produces no callbacks.
                        if (dragging) {
                            dragging = false;
                            if (listener != null) listener.onDragEnd();
                        }
                        break;
                }
                return false;
            }
        });
    }

    private VerticalRulerWidget(Context context) {
        super(context);
        setupTouchListener();
    }

    public VerticalRulerWidget(Context context, AttributeSet attrs){
        super(context, attrs);
        setupTouchListener();
    }

    public void setOnVerticalRulerListener(RulerListener listener){
        this.listener = listener;
    }

    /**
     * There is no range check. A ratio of 0 makes any movement of more than 0 px start a drag.
     */
    public void setThresholdRatio(float ratio){
        thresholdRatio = ratio;
    }
}
