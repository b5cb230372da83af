package co.ralderia.sensy.events;

/**
 * BLEScanStoppedEvent tells the app that the BLE scan is not discovering new devices anymore.
 */

public class BLEScanStoppedEvent {
}
