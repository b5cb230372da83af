/*
 * Passes each key name tapped on the extra key pad to the owning TV fragment's sendKey, unchanged,
 * with no filtering.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;

final class TvFragmentKeyRelay implements ExtraKeyPad.OnExtraKeyClickListener {
    private final TvFragment owner;

    TvFragmentKeyRelay(TvFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onKeyClick(String key) {
        owner.sendKey(key);
    }
}
