/*
 * Connects a LongPressButtonWidget to MatchIRActivityV52. Each long press calls skipToNextEntry on
 * the activity supplied to the package-private constructor, and the listener holds no other state.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.common.ui.LongPressButtonWidget;

final class MatchIRLongPressListener implements LongPressButtonWidget.LongPressListener {
    private final MatchIRActivityV52 activity;

    MatchIRLongPressListener(final MatchIRActivityV52 activity) {
        this.activity = activity;
    }

    @Override
    public void onLongPress() {
        activity.skipToNextEntry();
    }

    private static LongPressButtonWidget.LongPressListener create(final MatchIRActivityV52 activity) {
        return new MatchIRLongPressListener(activity);
    }
}
