/*
 * Forwards each failed Volley request's error to SwipeRefreshDFActivity2.handleError, created
 * through the static factory.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class SwipeRefreshErrorListener implements Response.ErrorListener {
    private final SwipeRefreshDFActivity2 activity;

    private SwipeRefreshErrorListener(SwipeRefreshDFActivity2 activity) {
        this.activity = activity;
    }

    public static Response.ErrorListener create(SwipeRefreshDFActivity2 activity) {
        return new SwipeRefreshErrorListener(activity);
    }

    /**
     * Runs on Volley's delivery thread, which by default is the main thread.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        this.activity.handleError(error);
    }
}
