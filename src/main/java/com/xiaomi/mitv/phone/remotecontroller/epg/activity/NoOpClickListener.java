/*
 * Click handler whose onClick does nothing.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {

    /**
     * One shared instance is created when the class initializes and returned by getInstance;
     * sharing it is possible because onClick has no state or effect.
     */
    private static final NoOpClickListener instance = new NoOpClickListener();

    private NoOpClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(View view) {
    }

}
