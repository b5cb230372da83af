/*
 * Abstract base for loaders; NetExecutor.createCall returns the instances that run fetches.
 */
package com.xiaomi.mitv.http;

public abstract class Call<T> implements Loader<T> {
}
