/*
 * Declares blocking access to a typed response, either with no argument or with a timeout, failing
 * with a timeout or coded error.
 */
package com.xiaomi.mitv.social;

import java.util.concurrent.TimeoutException;

import com.xiaomi.mitv.net.error.CodedException;

public interface ResponseFuture<T> {
    public T getResponse() throws TimeoutException, CodedException;

    public T getWithTimeout(int timeout) throws TimeoutException, CodedException;
}
