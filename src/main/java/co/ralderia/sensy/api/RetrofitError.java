/*
 * Carries the reason a backend call failed: either a thrown exception or a non-successful HTTP
 * response. Instances come from the two error factories, and each sets exactly one of the two.
 */
package co.ralderia.sensy.api;

import retrofit2.Response;

public class RetrofitError {

    Throwable throwable;
    Response response;

    private RetrofitError(Throwable throwable) {
        this.throwable = throwable;
        this.response = null;
    }

    private RetrofitError(Response<?> response) {
        this.response = response;
        this.throwable = null;
    }

    public static RetrofitError error(Response<?> response) {
        return new RetrofitError(response);
    }

    public static RetrofitError error(Throwable e) {
        return new RetrofitError(e);
    }

    public Throwable getError() {
        return throwable;
    }

    /**
     * Prefers the exception's text; for a response, e.g. code 404 with message Not Found, gives
     * "404 Not Found".
     */
    public String getMessage() {
        if(throwable != null) {
            return throwable.toString();
        }
        else if(response != null) {
            return Integer.toString(response.raw().code()) + " " + response.raw().message();
        }
        return "Unknown Retrofit Error";
    }

    public Response<?> getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
