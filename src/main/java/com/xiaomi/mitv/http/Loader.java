package com.xiaomi.mitv.http;

/**
 * load returns the result directly; loadAsync reports it through the callback instead.
 */
public interface Loader<T> {

	Result<T> load();

	void loadAsync(Callback<Result<T>> callback);

}
