/*
 * Forwards each failed Volley request's error to DynamicsFrameworkActivity.showError, created
 * through the static factory.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DynamicsFrameworkErrorListener implements Response.ErrorListener {
    private final DynamicsFrameworkActivity activity;

    private DynamicsFrameworkErrorListener(DynamicsFrameworkActivity activity) {
        this.activity = activity;
    }

    public static Response.ErrorListener create(DynamicsFrameworkActivity activity) {
        return new DynamicsFrameworkErrorListener(activity);
    }

    /**
     * Runs on Volley's delivery thread, which by default is the main thread.
     */
    @Override
    public void onErrorResponse(VolleyError e) {
        this.activity.showError(e);
    }
}
