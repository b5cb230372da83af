package com.xiaomi.mitv.phone.remotecontroller.utils.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * A request that sends its parameters form-encoded and hands the raw answer bytes to the listener.
 */
public class FormEncodedRequest extends Request<byte[]> {
    private final Map<String, String> params;
    private final Response.Listener<byte[]> listener;

    public FormEncodedRequest(int method, String url, Map<String, String> params, Response.Listener<byte[]> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
