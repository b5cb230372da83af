/*
 * Handles a broadcast that toggles the favorite state of an episode's show. It asks the backend to
 * flip the starred flag, and on success it posts a FavoritesChangedEvent, shows a toast, refreshes
 * favorites and then rebuilds the notification.
 */
package co.ralderia.sensy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.OperationResult;
import co.ralderia.sensy.data.EpisodeDetails;
import co.ralderia.sensy.events.FavoritesChangedEvent;
import co.ralderia.sensy.notifications.NotificationsTask;
import co.ralderia.sensy.notifications.NotificationsTaskParams;

import retrofit2.Response;

public class SetFavoriteReceiver extends BroadcastReceiver {
    private static Logger LOGGER = new Logger(SetFavoriteReceiver.class.getName());

    /**
     * Expects a parcelable "episodeDetails" extra with a non-null episode and show; without it the
     * show id lookup throws. "notificationType" is passed through so the rebuilt notification
     * keeps its type.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        final EpisodeDetails episodeDetails = intent.getParcelableExtra("episodeDetails");
        final String notificationType = intent.getStringExtra("notificationType");

        // Toggle the show favorite
        Backend.setShowPreference(
                episodeDetails.episode.show.id,
                !episodeDetails.episode.show.isStarred(),
                new Callback<OperationResult>() {
                    // On failure nothing happens: no event, no toast and no notification refresh,
                    // so the notification keeps offering the same action.
                    @Override
                    public void failure(RetrofitError error) {
                    }

                    // The event and toast read isStarred before the favorites are fetched again, so
                    // both are worded from the pre-toggle state. The notification is rebuilt with
                    // the original notification type once they are, so its action reads the new state.
                    @Override
                    public void success(OperationResult result, Response response) {
                        // favorite received.
                        SensySDK.getEventBus().post(new FavoritesChangedEvent(
                                episodeDetails.episode.show.id,
                                !episodeDetails.episode.show.isStarred()
                        ));

                        Toast.makeText(
                                SensySDK.getContext(),
                                episodeDetails.episode.getDisplayTitle() + (episodeDetails.episode.show.isStarred() ? " un-favorited" : " favorited"),
                                Toast.LENGTH_SHORT
                        ).show();

                        // The notification task is started only from the refresh callback, after
                        // the favorites have been fetched again.
                        Backend.favoritesManager.updateFavorites(new Runnable() {
                            @Override
                            public void run() {
                                NotificationsTaskParams params = new NotificationsTaskParams(episodeDetails, notificationType, true);
                                new NotificationsTask().execute(params);
                            }
                        });
                    }
                });
    }
}
