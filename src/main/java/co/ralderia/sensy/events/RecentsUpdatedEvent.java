package co.ralderia.sensy.events;

/**
 * Event fired when user's recents shows are available
 */

public class RecentsUpdatedEvent {
}
