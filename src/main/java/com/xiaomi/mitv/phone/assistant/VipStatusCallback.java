/*
 * Turns the TV's account reply into AssistantConfig.vipStatus: 1 when isVip is 1, otherwise 0.
 */
package com.xiaomi.mitv.phone.assistant;

import com.xiaomi.mitv.social.ResultCallback;

import org.json.JSONObject;

final class VipStatusCallback implements ResultCallback {

	final AssistantConfig owner;

	VipStatusCallback(AssistantConfig owner) {
		this.owner = owner;
	}

	@Override
    public final void onError(int code, String msg) {
	}

	@Override
	public final void onSuccess(String result, byte[] data) {
		// A reply that is not JSON leaves vipStatus unchanged, still -1 if never set; a missing
		// isVip counts as 0.
		try {
            JSONObject jsonObject = new JSONObject(result);
			int isVip = jsonObject.optInt("isVip", 0);
			if (isVip == 1) {
				owner.vipStatus = 1;
			} else {
				owner.vipStatus = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
