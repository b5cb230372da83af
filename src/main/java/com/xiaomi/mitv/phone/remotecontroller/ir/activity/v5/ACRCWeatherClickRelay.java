/*
 * Click listener that asks the owning activity to open the weather app; the clicked view is
 * ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.view.View;

final class ACRCWeatherClickRelay implements View.OnClickListener {
    private final ACRCActivityKKV52 owner;

    ACRCWeatherClickRelay(ACRCActivityKKV52 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.openWeatherApp();
    }
}
