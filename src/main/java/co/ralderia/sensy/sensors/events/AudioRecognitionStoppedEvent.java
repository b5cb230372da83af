package co.ralderia.sensy.sensors.events;

/**
 * Notify that audio recognition has stopped
 */
public class AudioRecognitionStoppedEvent {
}
