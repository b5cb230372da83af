/*
 * Passes each successful Volley response to SwipeRefreshDFActivity2.handleResponse, created
 * through the static factory.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import com.android.volley.Response;

import org.json.JSONObject;

final class SwipeRefreshResponseListener implements Response.Listener {
    private final SwipeRefreshDFActivity2 activity;

    private SwipeRefreshResponseListener(SwipeRefreshDFActivity2 activity) {
        this.activity = activity;
    }

    public static Response.Listener create(SwipeRefreshDFActivity2 activity) {
        return new SwipeRefreshResponseListener(activity);
    }

    @Override
    public void onResponse(Object o) {
        // The raw listener type accepts any object, so the request must deliver a JSONObject.
        this.activity.handleResponse((JSONObject) o);
    }
}
