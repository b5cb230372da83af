package co.ralderia.sensy.events;

/**
 * Event fired when user's preferences are available
 */

public class PreferencesUpdatedEvent {
}
