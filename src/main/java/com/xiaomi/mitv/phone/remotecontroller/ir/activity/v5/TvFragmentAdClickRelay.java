/*
 * Click listener, obtained through create because the constructor is private, that asks the owning
 * TV fragment to open the ad detail; the clicked view is ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

final class TvFragmentAdClickRelay implements View.OnClickListener {
    private final TvFragment owner;

    private TvFragmentAdClickRelay(TvFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(TvFragment owner) {
        return new TvFragmentAdClickRelay(owner);
    }

    @Override
    public final void onClick(View view) {
        owner.openAdDetail();
    }
}
