package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

/**
 * The landscape remote that MiWifiRCActivity hands over to when the phone is turned with rotation
 * enabled. It connects to the "mac" extra like the gamepad, with the back/ok/menu/home keys.
 */
public class RCProjectActivity extends GamePadMilinkActivity {
    @Override
    protected final boolean isGamePad() {
        return false;
    }
}
