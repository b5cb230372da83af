/*
 * Final subtype of RuleException that carries only a message.
 */
package com.xiaomi.bitrule;

/**
 *
 * 规则校验异常类
 *
 */
public final class RuleValidationException extends RuleException {
    public RuleValidationException(String message) {
        super(message);
    }

}
