package co.ralderia.sensy.events;

/**
 * Event sent when the user's account is removed
 */

public class UserAccountRemovedEvent {
}
