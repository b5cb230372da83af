/*
 * Click listener that does nothing; it holds no state, so one shared instance serves every caller.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import android.view.View;

final class MiboxBaseNoOpClickListener implements View.OnClickListener {
    /**
     * Created eagerly when the class loads.
     */
    private static final MiboxBaseNoOpClickListener instance = new MiboxBaseNoOpClickListener();

    private MiboxBaseNoOpClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public final void onClick(View view) {
    }
}
