/*
 * Checked exception built from a message, optionally with the underlying cause attached so the
 * original failure stays in the chain.
 */
package com.xiaomi.mitv.socialtv.common.b;

public final class ShareException extends Exception {
    private static final long serialVersionUID = 1L;

    public ShareException(String message) {
        super(message);
    }
    
    public ShareException(String message, Throwable e) {
        super(message, e);
    }
}
