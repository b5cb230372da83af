package co.ralderia.sensy.events;

/**
 * Event sent when the user's profile is updated
 */

public class UserProfileChangedEvent {
    /**
     * The isSplash flag is passed through unchanged to subscribers.
     */
    public boolean isSplash;
    public UserProfileChangedEvent(boolean isSplash) {
        this.isSplash = isSplash;
    }
}
