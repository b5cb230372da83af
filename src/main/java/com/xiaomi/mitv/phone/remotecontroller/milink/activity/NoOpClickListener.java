/*
 * Click listener that does nothing; it holds no state, so one shared instance serves all callers.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    /**
     * Created eagerly when the class loads.
     */
    private static final NoOpClickListener instance = new NoOpClickListener();

    private NoOpClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public final void onClick(View view) {
    }
}
