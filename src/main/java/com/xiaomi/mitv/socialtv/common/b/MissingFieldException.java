/*
 * Checked exception whose only constructor is private, so no other class can create one.
 */
package com.xiaomi.mitv.socialtv.common.b;

public final class MissingFieldException extends Exception {
    private static final long serialVersionUID = 1L;

    private MissingFieldException(String message) {
        super(message);
    }
}
