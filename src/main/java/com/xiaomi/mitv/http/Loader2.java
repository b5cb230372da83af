package com.xiaomi.mitv.http;

/**
 * load returns the result directly; loadAsync reports it through the callback instead.
 */
public interface Loader2<T> {

	Result<T> load();

	void loadAsync(Callback2<Result<T>> callback);

}
