/*
 * Adapts an HTTP Callback to AssistantConfig: each result is cast to Result and passed to the
 * owner's parseConfig, so a non-Result value throws ClassCastException.
 */
package com.xiaomi.mitv.phone.assistant;

import com.xiaomi.mitv.http.Callback;
import com.xiaomi.mitv.http.Result;

public final class ResultConsumer implements Callback {
    private final AssistantConfig owner;

    public ResultConsumer(AssistantConfig owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object result) {
        this.owner.parseConfig((Result) result);
    }
}
