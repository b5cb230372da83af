/*
 * Checked exception with a message, raised when a rule cannot be processed.
 */
package com.xiaomi.bitrule;

/**
 *
 *异常类
 */
public class RuleException extends Exception {

    public RuleException(String message) {
        super(message);
    }
}
