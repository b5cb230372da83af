package com.evlerio.airkan.common;

/**
 * Thrown by the airkan client API when a service, device or argument it needs is not there.
 */
public class AirkanException extends Exception {
    public AirkanException(String message) {
        super(message);
    }
}
