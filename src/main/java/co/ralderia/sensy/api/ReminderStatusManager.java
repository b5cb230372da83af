/*
 * Adds and deletes episode reminders on the backend and mirrors each successful change into the
 * SDK's local reminder store. It also keeps a snapshot of which shows and episodes have reminders.
 * After a backend add or delete, the handlers ask updateReminderStatus to refetch that snapshot,
 * which posts a TvProviderChangedEvent when a new one arrives. The isReminderSet checks read only
 * the snapshot, so they reflect a change only after the refetch lands.
 */
package co.ralderia.sensy.api;

import android.widget.Toast;

import co.ralderia.sensy.Backend;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.data.EPGEpisodeDetails;
import co.ralderia.sensy.api.data.OperationResult;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.ReminderStatus;
import co.ralderia.sensy.events.TvProviderChangedEvent;
import co.ralderia.sensy.offline.OfflineUserData;

import com.google.gson.GsonBuilder;

import retrofit2.Response;

public class ReminderStatusManager {

    private static final Logger LOGGER = new Logger(ReminderStatusManager.class.getName());
    /**
     * Last status from the server; null until the first successful fetch, in which case both
     * set-checks return false.
     */
    private ReminderStatus reminderStatus;

    public void addReminder(final Episode episode, final boolean useNotifications, final Callback<EPGEpisodeDetails> callback) {

        // The callback is used without a null check on both outcomes, so callers must pass one.
        Backend.addReminder(episode.channel.id,  episode.show.id, episode.id, useNotifications, new Callback<EPGEpisodeDetails>() {

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
                Toast.makeText(SensySDK.getContext(), "Error setting reminder", Toast.LENGTH_LONG).show();
                Backend.remindersManager.updateReminderStatus();
            }

            @Override
            public void success(EPGEpisodeDetails ep, Response response) {
                boolean notified = false;
                try {
                    // Episode details are stored locally as JSON written with the offline store's
                    // date format.
                    GsonBuilder builder = new GsonBuilder();
                    builder.setDateFormat(OfflineUserData.GSON_DATE_FORMAT);
                    SensySDK.addReminder(builder.create().toJson(ep));
                    SensySDK.getAnalytics().sendEvent("EpisodeDetails", "ReminderSet", episode.getAnalyticsLabel(), 1L);

                    // Set just before the caller's success, so the catch can tell a failure in
                    // local storage or analytics from one thrown by the caller itself; in the
                    // latter case the caller is not called twice.
                    notified = true;
                    callback.success(ep, response);
                } catch(IllegalStateException ise){
                    // If local storage or analytics threw, the caller still gets success, but the
                    // user sees an error toast; an IllegalStateException from this second attempt
                    // is dropped.
                    if (!notified) {
                        try{
                            callback.success(ep, response);
                            Toast.makeText(SensySDK.getContext(), "Error setting reminder", Toast.LENGTH_LONG).show();
                        } catch(IllegalStateException e){}
                    }
                }
                // Only IllegalStateException is caught above; any other exception skips this
                // refresh.
                Backend.remindersManager.updateReminderStatus();
            }
        });
    }

    public void deleteReminder(final Episode episode, final boolean useNotifications, final Callback<OperationResult> callback) {

        Backend.deleteReminder(episode.channel.id, episode.show.id, episode.id, useNotifications, new Callback<OperationResult>() {

            @Override
            public void failure(RetrofitError error) {
                // If the caller's failure handler throws IllegalStateException, the toast and the
                // status refresh are skipped.
                try{
                    callback.failure(error);
                    Toast.makeText(SensySDK.getContext(), "Error deleting reminder", Toast.LENGTH_LONG).show();
                    Backend.remindersManager.updateReminderStatus();
                } catch(IllegalStateException e){}
            }

            @Override
            public void success(OperationResult operationResult, Response response) {
                boolean notified = false;
                try{
                    // The local copy is removed before the caller is told; analytics runs after
                    // the notified flag is set, so an exception there cannot repeat the caller's
                    // success.
                    SensySDK.deleteReminder(episode.channel.id, episode.show.id, episode.id, false);
                    notified = true;
                    callback.success(operationResult, response);
                    SensySDK.getAnalytics().sendEvent("EpisodeDetails", "ReminderUnSet", episode.getAnalyticsLabel(), 1L);
                } catch(IllegalStateException e){
                    // If the local delete threw before the caller was notified, the caller's
                    // success runs here.
                    if (!notified) callback.success(operationResult, response);
                }
                Backend.remindersManager.updateReminderStatus();
            }
        });
    }

    public boolean isEpisodeReminderSet(int episodeId) {
        if (reminderStatus != null) {
            for (int i = 0; i < reminderStatus.episodes.length; i++) {
                if (reminderStatus.episodes[i] == episodeId)
                    return true;
            }
        }
        return false;
    }

    public boolean isReminderSet(Episode episode) {
        // A reminder counts as set if either the whole show or this single episode has one.
        return (isShowReminderSet(episode.show.id) ||
                isEpisodeReminderSet(episode.id));
    }

    public boolean isShowReminderSet(int showId) {
        if(reminderStatus != null) {
            for (int i = 0; i < reminderStatus.shows.length; i++) {
                if (reminderStatus.shows[i] == showId)
                    return true;
            }
        }
        return false;
    }

    public void updateReminderStatus() {
        Backend.getReminderStatus(new Callback<ReminderStatus>() {
            @Override
            public void failure(RetrofitError error) {
                LOGGER.error("Reminder Status update failed");
            }

            @Override
            public void success(ReminderStatus status, Response response) {
                // A null body keeps the previous snapshot and posts no event.
                if(status == null) {
                    LOGGER.info("Reminder Status null");
                }
                else {
                    reminderStatus = status;
                    LOGGER.info("Reminder Status updated");
                    SensySDK.getEventBus().post(new TvProviderChangedEvent(true));
                }
            }
        });
    }
}
