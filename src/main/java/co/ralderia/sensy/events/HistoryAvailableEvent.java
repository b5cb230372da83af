package co.ralderia.sensy.events;

/**
 * Event sent when the user's watch history is available
 */

public class HistoryAvailableEvent {
}
