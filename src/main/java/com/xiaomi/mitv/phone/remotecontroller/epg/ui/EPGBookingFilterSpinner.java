/*
 * Spinner that records when its drop-down was opened by a click: performClick sets dropDownOpen
 * before the base class shows the list, and resetDropDownState clears it again. A
 * SpinnerEventsListener can be stored through setSpinnerEventsListener. Only the constructors
 * taking an AttributeSet are public, so outside code creates it through layout inflation or those
 * two constructors.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class EPGBookingFilterSpinner extends Spinner {
    private boolean dropDownOpen = false;
    private SpinnerEventsListener listener;
    private EPGBookingFilterSpinner(Context context) {
        super(context);
    }

    private EPGBookingFilterSpinner(Context context, int mode) {
        super(context, mode);
    }

    public EPGBookingFilterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPGBookingFilterSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private EPGBookingFilterSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
    }

    private void resetDropDownState() {
        dropDownOpen = false;
    }

    private boolean isDropDownOpen() {
        return dropDownOpen;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean performClick() {
        // The flag is set before the base class opens the list, so it is already true while the
        // list is showing.
        dropDownOpen = true;
        return super.performClick();
    }

    @Override
    public void setDropDownVerticalOffset(int pixels) {
        super.setDropDownVerticalOffset(pixels);
    }

    @Override
    public void setDropDownWidth(int pixels) {
        super.setDropDownWidth(pixels);
    }

    public interface SpinnerEventsListener {
        public void onDropDownOpened();
        public void onDropDownClosed();
    }

    public void setSpinnerEventsListener(SpinnerEventsListener listener) {
        this.listener = listener;
    }
}
