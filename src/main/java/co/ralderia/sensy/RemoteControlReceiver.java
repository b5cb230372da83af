/*
 * Handles broadcast intents that ask the app to switch the TV channel or press a remote key over
 * infrared. onReceive ignores every intent while RemoteManager reports no switch available, then
 * dispatches by action string. Both handlers ask Backend for remote-control data for
 * comma-separated remote IDs, build a RemoteControl from the reply, and act only inside the
 * success callback. The analytics event is sent right after the request starts, so it is recorded
 * whether or not the request later succeeds.
 */
package co.ralderia.sensy;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.RemoteControlData;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.events.ChannelChangedEvent;
import co.ralderia.sensy.infrared.RemoteControl;
import co.ralderia.sensy.infrared.RemoteManager;
import co.ralderia.sensy.reminders.ReminderManager;

import retrofit2.Response;

public class RemoteControlReceiver extends BroadcastReceiver {

    /**
     * A single static field, replaced by a new Analytics on every handled intent.
     */
    static private Analytics analytics;
    private static Logger LOGGER = new Logger(RemoteControlReceiver.class.getName());

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Checked before the action, so no action is handled while no switch is available.
        if (!RemoteManager.isSwitchAvailable()) {
            return;
        }
        String action = intent.getAction();

        if ("co.ralderia.appsense.action.CHANNEL_CHANGE".equals(action)) {
            changeChannel(context, intent);
        } else if ("co.ralderia.appsense.action.SEND_KEY".equals(action)) {
            sendKey(context, intent);
        }

    }

    /**
     * Needs the remotes, code and episode extras, otherwise it only logs; is_reminder defaults to
     * false when absent.
     */
    void changeChannel(final Context context, Intent intent) {

        if (intent.hasExtra("remotes") &&
                intent.hasExtra("code") &&
                intent.hasExtra("episode")) {

            final String code = intent.getStringExtra("code");
            final String remotes = intent.getStringExtra("remotes");
            final Episode episode = intent.getParcelableExtra("episode");
            boolean isReminder = intent.getBooleanExtra("is_reminder", false);

            // A switch started from a reminder cancels that reminder's notification, using its
            // fixed resource id.
            if (isReminder) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(R.id.reminder_notification);
            }

            // The episode is added to recents here, before the network call, and again after a
            // successful switch.
            RemoteManager.addToRecents(episode, false);

            Toast.makeText(context, "Switching channel...", Toast.LENGTH_SHORT).show();

            // A value such as "12,34" becomes ["12", "34"]; the callback runs later, so the values
            // it uses are held in final locals.
            Backend.getRemoteControlData(remotes.split(","), new Callback<RemoteControlData[]>() {
                @Override
                public void success(RemoteControlData[] data, Response response) {
                    LOGGER.info("Got remote control data for IDS " + remotes);
                    RemoteControl remoteControl = RemoteControl.create(
                            1,
                            co.ralderia.sensy.infrared.RemoteControlData.from(data)
                    );
                    // Both checks guard the switch: an empty reply or a null RemoteControl leads
                    // only to a log line.
                    if (data.length != 0 && remoteControl != null) {
                        LOGGER.info("Using code to switch " + code);
                        SensySDK.showChannelSwitchMessage(code);
                        // After the on-screen message, the switch is sent, then recents are
                        // updated, ChannelChangedEvent is posted and reminder notifications are
                        // refreshed, in that order.
                        remoteControl.switchChannel(code);

                        RemoteManager.addToRecents(episode, false);
                        SensySDK.getEventBus().post(new ChannelChangedEvent());
                        ReminderManager.refreshNotifications();
                    } else {
                        LOGGER.info("Something is not right");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    LOGGER.info("No remote control data");
                }
            });
            analytics = new Analytics(SensySDK.getContext());
            analytics.sendEvent("IR", "ChannelSwitch", episode.getAnalyticsLabel(), 1L, false);

        } else {
            LOGGER.info("Not enough data to trigger channel change");
        }
    }

    /**
     * Needs the remotes and key extras; the key must equal one of four labels exactly, and any
     * other label sends nothing while analytics is still recorded.
     */
    void sendKey(final Context context, Intent intent) {
        if (intent.hasExtra("remotes") &&
                intent.hasExtra("key")) {
            final String key = intent.getStringExtra("key");
            final String remotes = intent.getStringExtra("remotes");
            LOGGER.info("Key pressed... " + key);

            Backend.getRemoteControlData(remotes.split(","), new Callback<RemoteControlData[]>() {
                @Override
                public void success(RemoteControlData[] data, Response response) {
                    LOGGER.info("Got remote control data for IDS " + remotes);
                    RemoteControl remoteControl = RemoteControl.create(
                            1,
                            co.ralderia.sensy.infrared.RemoteControlData.from(data)
                    );
                    if (data.length != 0 && remoteControl != null) {
                        switch (key) {
                            case "Power":
                                remoteControl.sendPower();
                                break;
                            case "Volume Down":
                                remoteControl.sendVolumeDown();
                                break;
                            case "Volume Up":
                                remoteControl.sendVolumeUp();
                                break;
                            case "Mute":
                                remoteControl.sendVolumeMute();
                                break;
                        }
                    } else {
                        LOGGER.info("Something is not right");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    LOGGER.info("No remote control data");
                }
            });

            analytics = new Analytics(SensySDK.getContext());
            // The event name is built from the key, e.g. "key_Mute".
            analytics.sendEvent("IR", "key_" + key, "", 1L, false);
        } else {
            LOGGER.info("Not enough data to trigger key change");
        }
    }

}
