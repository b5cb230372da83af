/*
 * A ListView whose touch dispatch catches index-out-of-bounds exceptions and reports that event as
 * not handled instead of letting the exception propagate.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class XMBaseListView extends ListView {

    public XMBaseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XMBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XMBaseListView(Context context) {
        super(context);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        // ArrayIndexOutOfBoundsException is a subclass of IndexOutOfBoundsException, so either
        // catch leaves result at false.
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException e) {
        } catch (IndexOutOfBoundsException ex) {
            
        }
        return result;
    }

}
