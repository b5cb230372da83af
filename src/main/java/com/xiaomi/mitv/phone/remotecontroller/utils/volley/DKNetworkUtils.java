package com.xiaomi.mitv.phone.remotecontroller.utils.volley;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

/**
 * GET a JSON answer through the app's queue and read it into a response class.
 */
public final class DKNetworkUtils {

    public interface NetworkCallback {
        void onFailure();

        <T> void onSuccess(T result);
    }

    private DKNetworkUtils() {
    }

    public static <T extends BaseResponse> void get(String url, final Class<T> cls, final NetworkCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                T result = BaseResponse.parseResponse(response, cls);
                if (callback != null) {
                    if (result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
        VolleyHelper.getRequestQueue().add(request);
    }
}
