/*
 * Event wrapping the Android Intent tied to a triggered reminder.
 */
package co.ralderia.sensy.events;

import android.content.Intent;

public class ReminderTriggeredEvent {
    public final Intent intent;

    public ReminderTriggeredEvent(Intent intent) {
        this.intent = intent;
    }
}
