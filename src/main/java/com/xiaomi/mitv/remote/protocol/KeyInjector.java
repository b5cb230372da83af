package com.xiaomi.mitv.remote.protocol;

import android.app.Instrumentation;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Turns single key events into held presses. After a down, an up follows by itself after 175 ms
 * unless another event comes in first.
 */
public final class KeyInjector {
    private static final String TAG = "KeyInjector";

    private static Instrumentation instrumentation = new Instrumentation();
    private static TimerTask pendingRelease = null;
    private static Timer releaseTimer = null;
    private static int lastKeyCode = -1;
    private static volatile AtomicBoolean keyPressed = new AtomicBoolean(false);

    private static synchronized void injectKeyEvent(final KeyEvent event) {
        // Any new event first cancels the pending automatic release, so only the latest down can
        // still trigger it.
        if (releaseTimer != null) {
            pendingRelease.cancel();
            releaseTimer.cancel();
            releaseTimer.purge();
            releaseTimer = null;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The same key again counts as a repeat, so no up is sent before it.
            if (event.getKeyCode() == lastKeyCode) {
                instrumentation.sendKeySync(event);

            } else if (keyPressed.get() == true) {
                instrumentation.sendKeySync(event);
                lastKeyCode = event.getKeyCode();

            } else {
                // The previous key's up has not been sent yet, so release it before pressing the
                // new one.
                instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, lastKeyCode));
                instrumentation.sendKeySync(event);
                lastKeyCode = event.getKeyCode();
            }

            keyPressed.set(false);
            // releases the key automatically unless another event arrives within 175 ms
            pendingRelease = new TimerTask() {
                @Override
                public void run() {
                    // compareAndSet makes the up go out at most once, even if the timer and an
                    // explicit up race.
                    if (keyPressed.compareAndSet(false, true)) {
                        instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, lastKeyCode));
                    }
                }
            };
            try {
                releaseTimer = new Timer();
                releaseTimer.schedule(pendingRelease, 175);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.toString());
            }
        } else {
            // Any non-down event releases lastKeyCode, unless it was already released.
            if (keyPressed.compareAndSet(false, true)) {
                instrumentation.sendKeySync(new KeyEvent(KeyEvent.ACTION_UP, lastKeyCode));
            }
        }
    }

}
