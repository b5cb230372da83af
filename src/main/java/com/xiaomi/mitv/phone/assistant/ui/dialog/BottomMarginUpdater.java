/*
 * Runnable that writes a new bottom margin into a CommentEditLayout's own layout params and then
 * requests layout, because changing the params object alone does not make the view measure and
 * place itself again.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.widget.FrameLayout;

final class BottomMarginUpdater implements Runnable {

    final CommentEditLayout layout;
    final FrameLayout.LayoutParams params;
    final int margin;

    BottomMarginUpdater(CommentEditLayout layout, FrameLayout.LayoutParams params, int margin) {
        this.layout = layout;
        this.params = params;
        this.margin = margin;
    }

    @Override
    public void run() {
        params.bottomMargin = margin;
        layout.requestLayout();
    }
}
