package co.ralderia.sensy.events;

/**
 * ChannelChangedEvent is sent when user changes the current Channel in the app
 */

public class ChannelChangedEvent {
}
