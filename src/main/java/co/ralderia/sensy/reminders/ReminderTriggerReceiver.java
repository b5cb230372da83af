/*
 * Receives the reminder alarm broadcast and posts it, intent and episode extras included, as a
 * ReminderTriggeredEvent on the SDK event bus for ReminderManager.
 */
package co.ralderia.sensy.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.events.ReminderTriggeredEvent;

public class ReminderTriggerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SensySDK.getEventBus().post(new ReminderTriggeredEvent(intent));
    }
}
