/*
 * Checked exception whose only constructor is private, so no other class can create one.
 */
package com.xiaomi.mitv.socialtv.common.b;

public final class UnknownTypeException extends Exception {
    private static final long serialVersionUID = 1L;

    private UnknownTypeException(String message) {
        super(message);
    }
}
