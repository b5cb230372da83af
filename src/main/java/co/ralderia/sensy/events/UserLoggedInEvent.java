package co.ralderia.sensy.events;

/**
 * Event fired when the user logs in
 */

public class UserLoggedInEvent {
}
