/*
 * Keeps an in-memory list of the user's episode reminders, mirrored in a local SQLite table, and
 * arms one wake-up alarm for the soonest episode that can still be reminded about in time. init
 * loads the stored list, arms that alarm and starts a backend sync. A successful sync replaces
 * both the list and the table, and either sync outcome arms a new sync alarm twelve hours on.
 * Alarms fire broadcasts whose receivers post events on the SDK bus, and those events reach the
 * two subscriber methods here. Adding or deleting a reminder, and each fired reminder, re-runs the
 * choice of the next alarm.
 */
package co.ralderia.sensy.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import co.ralderia.sensy.Backend;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.NotificationUtils;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SdkLifecycleManager;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.EPGEpisodeDetails;
import co.ralderia.sensy.data.EpisodeDetails;
import co.ralderia.sensy.events.ReminderSyncTriggeredEvent;
import co.ralderia.sensy.events.ReminderTriggeredEvent;
import co.ralderia.sensy.notifications.NotificationsTask;
import co.ralderia.sensy.notifications.NotificationsTaskParams;
import co.ralderia.sensy.offline.OfflineUserData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import retrofit2.Response;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReminderManager {
    private final static Logger LOGGER = new Logger(ReminderManager.class.getName());

    private final static int MINUTE_IN_MILLISECONDS = 60 * 1000;

    private Bus eventBus;
    private RemindersDB remindersDB;
    /**
     * Null until init runs, so every method that walks it needs init first. A successful sync
     * replaces the whole list object rather than editing it.
     */
    private List<EPGEpisodeDetails> episodes;

    public static final String SHOW_REMINDER = "co.ralderia.sensy.reminders.SHOW";
    public static final String SYNC_REMINDERS = "co.ralderia.sensy.reminders.SYNC";
    public static final String TRIGGER_REMINDER = "co.ralderia.sensy.reminders.TRIGGER";

    private PendingIntent createSyncIntent() {
        Intent syncIntent = new Intent(SYNC_REMINDERS);
        syncIntent.setClass(SensySDK.getContext(), ReminderSyncReceiver.class);
        // The fixed request code and FLAG_UPDATE_CURRENT give a single sync PendingIntent, so a
        // new alarm set with it replaces the earlier one.
        return PendingIntent.getBroadcast(
                SensySDK.getContext(),
                R.id.reminder_sync_code,
                syncIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createTriggerIntent(EPGEpisodeDetails g) {
        Intent triggerIntent = new Intent(TRIGGER_REMINDER);
        triggerIntent.setClass(SensySDK.getContext(), ReminderTriggerReceiver.class);
        // Extras do not count when intents are matched, so with the fixed request code there is
        // one trigger PendingIntent whose extras are overwritten, and only one reminder alarm is
        // pending at a time.
        triggerIntent.putExtra("episode", g.episode.id);
        triggerIntent.putExtra("show", g.show.id);
        triggerIntent.putExtra("channel", g.channel.id);
        return PendingIntent.getBroadcast(
                SensySDK.getContext(),
                R.id.reminder_trigger_code,
                triggerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void refreshNotifications() {
        NotificationUtils.showLockScreenNotification(SensySDK.getContext());
    }

    private void scheduleNextReminder() {
        EPGEpisodeDetails nextReminder = null;
        long targetTime = Long.MAX_VALUE;
        String pref = PreferenceManager
                .getDefaultSharedPreferences(SensySDK.getContext())
                .getString("remind_before", SensySDK.getContext().getString(R.string.pref_5_mins));
        // Lead time is 30 minutes when the stored preference equals the 30-minute option string,
        // and 5 minutes for any other value, including the default.
        int region = SensySDK.getContext().getString(R.string.pref_30_mins).equals(pref)?30*MINUTE_IN_MILLISECONDS:5*MINUTE_IN_MILLISECONDS;
        // Earliest start an episode may have and still get its full lead time. Example: at 10:00
        // with a 5 minute lead, episodes at 10:03, 10:20 and 11:00 give 10:03 excluded (not after
        // 10:05), 10:20 chosen, and an alarm at 10:15.
        long nowTime = System.currentTimeMillis() + region;

        for (EPGEpisodeDetails g : episodes) {
            // Entries with episode id 0 are never scheduled, matching triggerReminder, which
            // treats 0 as no episode.
            if (g.episode.id != 0) {
                long startTime = g.episode.startsAt.getTime();
                if (startTime < targetTime && nowTime < startTime) {
                    targetTime = startTime;
                    nextReminder = g;
                }
            }
        }

        if (nextReminder != null) {
            PendingIntent intent = createTriggerIntent(nextReminder);
            AlarmManager alarmManager = (AlarmManager) SensySDK.getContext().getSystemService(Context.ALARM_SERVICE);
            // The alarm fires at or after start minus lead. By then nowTime has reached that
            // episode's start, so the next selection skips it.
            alarmManager.set(AlarmManager.RTC_WAKEUP, targetTime - region, intent);
            String title;
            if (nextReminder.episode.title != null && !nextReminder.episode.title.isEmpty())
                title = nextReminder.episode.title;
            else
                title = nextReminder.show.title;
            LOGGER.info("Next reminder for: " + title + " at: " + nextReminder.episode.startsAt.toString());
        }
    }

    private void scheduleNextSync() {
        AlarmManager alarmManager = (AlarmManager) SensySDK.getContext().getSystemService(Context.ALARM_SERVICE);
        // Elapsed-realtime clock, so changes to the wall clock do not move the sync. The
        // non-wakeup type waits until the device is awake.
        long nextSync = SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_DAY;
        PendingIntent intent = createSyncIntent();
        alarmManager.cancel(intent);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, nextSync, intent);
    }

    public static void showReminder(EpisodeDetails episodeDetails) {
        NotificationsTaskParams p = new NotificationsTaskParams(episodeDetails, episodeDetails.notification.reason.type, false);
        new NotificationsTask().execute(p);
    }

    private void triggerReminder(Intent intent) {
        // A missing extra reads as 0 and is handled as an unknown episode.
        int episodeToWatch = intent.getIntExtra("episode", 0);
        if (episodeToWatch != 0) {
            EPGEpisodeDetails watch = null;
            // Looks the id up in the current in-memory list, so a reminder deleted, or dropped by
            // a sync, after its alarm was set is not shown.
            for (EPGEpisodeDetails g : episodes) {
                if (g.episode.id == episodeToWatch) {
                    watch = g;
                    break;
                }
            }
            if (watch != null) {
                EpisodeDetails details = EpisodeDetails.fromEPG(watch);
                SdkLifecycleManager.get().reminderTriggered(details);
            } else {
                LOGGER.info("Unable to find target episode");
            }
            // Both branches re-arm, because the fired alarm is used up and nothing else would
            // schedule the next one.
            scheduleNextReminder();
        } else {
            LOGGER.info("Unknown episode");
            scheduleNextReminder();
        }
    }

    public synchronized void addReminder(String reminderDetails) {
        GsonBuilder theBuilder = new GsonBuilder();
        // Same date format as RemindersDB, so the stored JSON round-trips the episode start time.
        theBuilder.setDateFormat(OfflineUserData.GSON_DATE_FORMAT);
        Gson theGson = theBuilder.create();

        try {
            EPGEpisodeDetails details = theGson.fromJson(reminderDetails, EPGEpisodeDetails.class);
            episodes.add(details);
            remindersDB.addReminder(details);
            scheduleNextReminder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The table is rewritten from the list and the alarm armed again for the next one left.
     */
    public synchronized void deleteReminder(int uid, int channel, int show, boolean isSeries) {
        // Matches are collected first and removed afterwards, because removing from the list while
        // iterating it would throw ConcurrentModificationException.
        Set<EPGEpisodeDetails> remove = new HashSet();
        for (EPGEpisodeDetails details : episodes) {
            if (!isSeries) {
                if (details.episode.id == show) {
                    remove.add(details);
                }
            } else {
                if (details.show.id == channel) {
                    remove.add(details);
                }
            }
        }
        episodes.removeAll(remove);
        remindersDB.syncReminders(episodes);
        scheduleNextReminder();
    }

    public boolean hasReminder(int uid, int channel, int show) {
        boolean ret = false;
        for (EPGEpisodeDetails details : episodes) {
            if (details.episode.id == show) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public synchronized void init() {
        this.eventBus = SensySDK.getEventBus();
        eventBus.register(this);
        // The null cursor factory means the default one. CURRENT_VERSION decides whether the table
        // is dropped and recreated when the database is opened.
        this.remindersDB = new RemindersDB(SensySDK.getContext(), null, RemindersDB.CURRENT_VERSION);
        episodes = remindersDB.getReminders();
        // Local reminders are scheduled right away, so an alarm exists even if the backend sync
        // that follows fails.
        scheduleNextReminder();
        syncReminders();
    }

    @Subscribe
    public void receivedReminderSync(ReminderSyncTriggeredEvent evt) {
        syncReminders();
    }

    @Subscribe
    public void receivedReminderTrigger(ReminderTriggeredEvent evt) {
        triggerReminder(evt.intent);
    }

    public synchronized void syncReminders() {
        Backend.getReminders(new Callback<List<EPGEpisodeDetails>>() {
            @Override
            public void failure(RetrofitError error) {
                // On failure the local list and table stay as they were, and only a retry twelve
                // hours later is scheduled.
                scheduleNextSync();
            }

            @Override
            public void success(List<EPGEpisodeDetails> epgEpisodeDetailses, Response response) {
                // The table is rewritten before the list is swapped, and afterwards both hold the
                // backend's list.
                remindersDB.syncReminders(epgEpisodeDetailses);
                episodes = epgEpisodeDetailses;
                scheduleNextReminder();
                scheduleNextSync();
            }
        });
    }
}
