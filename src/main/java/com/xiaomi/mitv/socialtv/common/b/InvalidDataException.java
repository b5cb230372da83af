/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package com.xiaomi.mitv.socialtv.common.b;

public final class InvalidDataException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidDataException(String message) {
        super(message);
    }
}
