/*
 * Singleton callback for a result: onResult casts its argument to Result, so any other type throws
 * ClassCastException, and forms a "check social" string from it.
 */
package com.xiaomi.mitv.phone.assistant.request;

import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;

public final class SocialCheckCallback implements Callback {
    private static final SocialCheckCallback INSTANCE = new SocialCheckCallback();

    @Override
    public final void onResult(Object value) {
        Result result = (Result) value;
        new StringBuilder("check social :").append(result);
    }

    private SocialCheckCallback() {
    }

    public static Callback getInstance() {
        return INSTANCE;
    }
}
