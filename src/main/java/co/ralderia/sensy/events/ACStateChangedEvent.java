package co.ralderia.sensy.events;

/**
 * Bus Event sent when the user changes settings of the AC
 */

public class ACStateChangedEvent {
}
