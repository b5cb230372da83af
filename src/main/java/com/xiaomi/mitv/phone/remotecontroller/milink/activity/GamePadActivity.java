/*
 * Concrete activity whose only change is making isGamePad return true.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

public class GamePadActivity extends GamePadMilinkActivity {
    @Override
    protected final boolean isGamePad() {
        return true;
    }
}
