/*
 * Empty marker event that carries no data, signalling a reminder sync trigger.
 */
package co.ralderia.sensy.events;

public class ReminderSyncTriggeredEvent {
}
