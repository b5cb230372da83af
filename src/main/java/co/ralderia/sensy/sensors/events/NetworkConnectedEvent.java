package co.ralderia.sensy.sensors.events;

/**
 * This event signifies that we've connected to the internet
 */
public class NetworkConnectedEvent {
}
