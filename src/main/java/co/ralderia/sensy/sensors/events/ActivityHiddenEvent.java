package co.ralderia.sensy.sensors.events;

/**
 * Event to notify activity is being hidden
 */
public class ActivityHiddenEvent {
}
