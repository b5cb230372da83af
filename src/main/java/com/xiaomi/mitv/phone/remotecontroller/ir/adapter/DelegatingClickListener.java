/*
 * Forwards each click to a RoomiesAdapter's handleClick, so an adapter can supply a
 * View.OnClickListener without implementing it; the private constructor means instances come only
 * from the static factories.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.adapter;

import android.view.View;

final class DelegatingClickListener implements View.OnClickListener {

    private final RoomiesAdapter handler;

    private DelegatingClickListener(RoomiesAdapter handler) {
        this.handler = handler;
    }

    public static View.OnClickListener create(RoomiesAdapter handler) {
        return new DelegatingClickListener(handler);
    }

    @Override
    public final void onClick(View v) {
        handler.handleClick(v);
    }

    private static View.OnClickListener createFallback(RoomiesAdapter handler){
        return new DelegatingClickListener(handler);
    }
}
