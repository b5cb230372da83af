/*
 * Callback interface with one method, reset, taking no arguments and returning nothing.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

public interface VoidCallback<T> {
    void reset();
}
