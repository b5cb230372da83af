/*
 * Passes each successful Volley response to DynamicsFrameworkActivity.onDataLoaded, created
 * through the static factory.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import com.android.volley.Response;

import org.json.JSONObject;

final class DynamicsFrameworkResponseListener implements Response.Listener {
    private final DynamicsFrameworkActivity activity;

    private DynamicsFrameworkResponseListener(DynamicsFrameworkActivity activity) {
        this.activity = activity;
    }

    public static Response.Listener create(DynamicsFrameworkActivity activity) {
        return new DynamicsFrameworkResponseListener(activity);
    }

    @Override
    public void onResponse(Object o) {
        // The raw listener type accepts any object, so the request must deliver a JSONObject or
        // this cast throws.
        activity.onDataLoaded((JSONObject) o);
    }
}
