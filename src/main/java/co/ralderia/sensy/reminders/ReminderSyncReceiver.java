/*
 * Receives the reminder-sync alarm broadcast and turns it into a ReminderSyncTriggeredEvent on the
 * SDK event bus, where ReminderManager starts a backend sync.
 */
package co.ralderia.sensy.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.events.ReminderSyncTriggeredEvent;

public class ReminderSyncReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SensySDK.getEventBus().post(new ReminderSyncTriggeredEvent());
    }
}
