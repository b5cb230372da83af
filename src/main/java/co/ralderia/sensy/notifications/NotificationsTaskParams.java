/*
 * Holds the episode, notification type and silent flag for NotificationsTask, which reads these
 * package-private fields directly.
 */
package co.ralderia.sensy.notifications;

import co.ralderia.sensy.data.EpisodeDetails;

public class NotificationsTaskParams {
    EpisodeDetails episodeDetails;
    String notificationType;
    Boolean isSilent;

    public NotificationsTaskParams(EpisodeDetails episodeDetails, String notificationType, Boolean isSilent) {
        this.episodeDetails = episodeDetails;
        this.notificationType = notificationType;
        this.isSilent = isSilent;
    }
}
