/*
 * Contract for objects that serialize themselves into an org.json JSONObject.
 */
package com.miui.voiceassist.mvs.common.card;

import org.json.JSONObject;

public interface JsonAble {

    JSONObject toJson();
}
