/*
 * Bridges Retrofit's callback to this package's Callback. Transport errors and non-2xx responses
 * both reach failure() as a RetrofitError, and only 2xx responses reach success() with the decoded
 * body.
 */
package co.ralderia.sensy.api;

import retrofit2.Call;
import retrofit2.Response;

public class CallbackAdapter<T> implements retrofit2.Callback<T> {
    private Callback<T> target;

    public CallbackAdapter(Callback<T> target) {
        this.target = target;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        target.failure(RetrofitError.error(t));
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.raw().isSuccessful()) {
            target.success(response.body(), response);
        } else {
            target.failure(RetrofitError.error(response));
        }
    }
}
