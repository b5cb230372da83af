package co.ralderia.sensy.events;

/**
 * Event sent when the user changes the current Live TV Media in the player
 */

public class LiveMediaChangedEvent {
}
