/*
 * Slot and monitor through which ContextTask passes the callback's context JSON back to
 * getContext.
 */
package com.miui.voiceassist.mvs.client;

import org.json.JSONObject;

class ContextHolder {
    JSONObject json;
    final MvsClientImpl client;

    ContextHolder(MvsClientImpl client) {
        this.client = client;
    }
}
