package co.ralderia.sensy.sensors.events;

/**
 * Notify that we have started audio recognition
 */
public class AudioRecognitionStartedEvent {
}
