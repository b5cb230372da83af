package co.ralderia.sensy.sensors.events;

/**
 * Event to notify that given activity has been shown
 */
public class ActivityShownEvent {
}
