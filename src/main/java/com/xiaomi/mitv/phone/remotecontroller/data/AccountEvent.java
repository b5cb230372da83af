package com.xiaomi.mitv.phone.remotecontroller.data;

import com.xiaomi.mitv.phone.remotecontroller.event.StatisticsEvent;

/** A user signed in (the account the app now uses). */
public class AccountEvent extends StatisticsEvent {
    @Override
    public void report() {
        Analytics2.trackIrEvent("user", "account_changed");
    }
}
