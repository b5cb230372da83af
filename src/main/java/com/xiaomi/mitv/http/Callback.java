/*
 * Receives the outcome of an asynchronous load; NetExecutor calls onResult from AsyncTask's
 * onPostExecute.
 */
package com.xiaomi.mitv.http;

public interface Callback<T> {
	void onResult(T result);
}
