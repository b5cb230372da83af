package co.ralderia.sensy.api;

import retrofit2.Response;

/**
 * When wrapped by CallbackAdapter, each call reaches exactly one of the two methods.
 */
public interface Callback<T> {

    /** Successful HTTP response. */
    void success(T t, Response response);

    /** Unsuccessful HTTP response due to network failure, non-2XX status code, or unexpected exception. */
    void failure(RetrofitError error);
}
