/*
 * Declares the start, stop and result contract for controllers, with status codes for start, stop,
 * result and parse errors.
 */
package com.xiaomi.mitv.social;

public interface Controller<T> {
    public static final int CODE_START = 21102;
    public static final int CODE_STOP = 21103;
    public static final int CODE_RESULT = 21104;
    public static final int CODE_PARSE_ERROR = 21201;

    public void start();

    public void stop();

    public T getResult();
}
