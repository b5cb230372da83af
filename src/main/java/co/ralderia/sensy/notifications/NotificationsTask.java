/*
 * Shows one episode notification off the main thread. doInBackground reads the type, episode
 * details and silent flag from a NotificationsTaskParams and passes them, with the SDK context, to
 * NotificationUtils. The other AsyncTask hooks do nothing.
 */
package co.ralderia.sensy.notifications;

import android.os.AsyncTask;

import co.ralderia.sensy.NotificationUtils;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.data.EpisodeDetails;

public class NotificationsTask extends AsyncTask<NotificationsTaskParams, Void, Void> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(Void result) {
    }


    @Override
    protected Void doInBackground(NotificationsTaskParams... notificationsTaskParams) {
        // Only the first params object is used; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        EpisodeDetails episodeDetails = notificationsTaskParams[0].episodeDetails;
        String notificationType = notificationsTaskParams[0].notificationType;
        Boolean isSilent = notificationsTaskParams[0].isSilent;

        NotificationUtils.showNotificationBasedOnType(SensySDK.getContext(),
                notificationType,
                episodeDetails,
                isSilent);

        return null;
    }
}
