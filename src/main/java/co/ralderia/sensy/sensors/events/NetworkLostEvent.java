package co.ralderia.sensy.sensors.events;

/**
 * This event signifies that we've lost the internet connection
 */
public class NetworkLostEvent {
}
