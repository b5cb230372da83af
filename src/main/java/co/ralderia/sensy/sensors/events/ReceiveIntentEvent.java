package co.ralderia.sensy.sensors.events;

import android.content.Intent;

/**
 * This event gets delivered when the SDK receives an intent
 */
public class ReceiveIntentEvent {
    /**
     * The received intent is kept exactly as passed, with no copy made.
     */
    public final Intent intent;

    public ReceiveIntentEvent(Intent intent) {
        this.intent = intent;
    }
}
