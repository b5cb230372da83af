/*
 * Sends remote-control key events through a RemoteControllerService connection with optional
 * vibration feedback. A full press sends ACTION_DOWN, vibrates when enabled, then sends ACTION_UP;
 * sendKeyDown and sendKeyUp each send one half, for keys that are held. With a null connection all
 * sends do nothing, while vibrate and refresh still use the vibrator.
 */
package com.xiaomi.mitv.phone.remotecontroller.remote;

import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.evlerio.phone.remotecontroller.airkan.RemoteControllerService;

public class RemoteKeySender {
    private static final String TAG = RemoteKeySender.class
            .getSimpleName();
    /**
     * Shared switch read by vibrate, pressKey and refresh; starts on.
     */
    private boolean vibrateEnabled = true;
    private Vibrator vibrator;
    private RemoteControllerService connection;

    public RemoteKeySender(Context ctx, RemoteControllerService connection) {
        super();
        this.vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        this.connection = connection;
    }

    private static final int VIBRATE_DURATION_MS = 50;

    public final void vibrate() {
        if (vibrateEnabled) {
            vibrator.vibrate(VIBRATE_DURATION_MS);
        }
    }

    private boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public final void setVibrateEnabled(boolean enabled) {
        this.vibrateEnabled = enabled;
    }

    private void pressLeft() {
        pressKey(KeyEvent.KEYCODE_DPAD_LEFT);
    }

    private void pressRight() {
        pressKey(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    private void pressUp() {
        pressKey(KeyEvent.KEYCODE_DPAD_DOWN);
    }

    private void pressDown() {
        pressKey(KeyEvent.KEYCODE_DPAD_UP);
    }

    private void pressHome() {
        pressKey(KeyEvent.KEYCODE_HOME);
    }

    private void pressMenu() {
        pressKey(KeyEvent.KEYCODE_MENU);
    }

    private void pressBack() {
        pressKey(KeyEvent.KEYCODE_BACK);
    }

    private void pressVolumeUp() {
        pressKey(KeyEvent.KEYCODE_VOLUME_UP);
    }

    private void pressVolumeDown() {
        pressKey(KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    private void pressPower() {
        pressKey(KeyEvent.KEYCODE_POWER);
    }

    private void pressEnter() {
        pressKey(KeyEvent.KEYCODE_ENTER);
    }

    /**
     * The vibration sits between the down and up events and lasts 50 ms, matching
     * VIBRATE_DURATION_MS. With a null connection nothing is sent and there is no vibration.
     */
    private void pressKey(int keyCode) {
        if (connection != null) {
            connection.sendKey(KeyEvent.ACTION_DOWN, keyCode);
            if (vibrateEnabled) {
                vibrator.vibrate(50);
            }
            connection.sendKey(KeyEvent.ACTION_UP, keyCode);
        }
    }

    /**
     * Sends only the press half, with no vibration; the caller must follow it with sendKeyUp for
     * the same code.
     */
    public final void sendKeyDown(int keyCode) {
        if (connection != null) {
            connection.sendKey(KeyEvent.ACTION_DOWN, keyCode);
        }
    }

    public final void sendKeyUp(int keyCode) {
        if (connection != null) {
            connection.sendKey(KeyEvent.ACTION_UP, keyCode);
        }
    }

    /**
     * Full press with vibration; the public entry to pressKey.
     */
    public final void sendKey(int keyCode) {
        pressKey(keyCode);
    }

    /**
     * Applies the current vibrate setting: with vibration off, a vibration still running stops.
     */
    public final void refresh() {
        if (!vibrateEnabled) {
            vibrator.cancel();
        }
    }
}
