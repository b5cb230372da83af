/*
 * Receives push messages. Notifications that arrive or are clicked go to PushHistoryManager.
 * Pass-through messages may request a shared-device check through BackgroundService.
 */
package com.xiaomi.mitv.phone.remotecontroller.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Random;

import org.json.JSONObject;

public class RcPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "RcPushMessageReceiver";

    /**
     * Expects a JSON object; only the action check_shared_devices is acted on, and any other
     * action is ignored. The delay is uniform in [0, maxDelay) ms, and maxDelay defaults to
     * 900,000 ms (15 minutes). Malformed JSON, or a maxDelay of zero or less (which makes
     * Random.nextInt throw), is caught and printed, and no check is requested.
     */
    private void parsePassThroughMessage(Context ctx, String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String action = jsonObject.optString("action", null);
            if (action != null) {
                if (action.equals("check_shared_devices")) {
                    boolean isForce = jsonObject.optBoolean("isForce", false);
                    int max_delay = jsonObject.optInt("maxDelay", 15 * 60 * 1000);
                    Random random = new Random();
                    int delay = random.nextInt(max_delay);
                    BackgroundService.requestUpdate(ctx, "push", isForce, delay);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Command and registration results are not handled.
     */
    @Override
    public void onCommandResult(Context paramContext, MiPushCommandMessage paramCommandMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context paramContext, MiPushMessage paramMiPushMessage) {
        PushHistoryManager.recordPush(paramMiPushMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context paramContext, MiPushMessage paramMiPushMessage) {
        PushHistoryManager.handlePushAction(paramContext, paramMiPushMessage);
    }

    @Override
    public void onReceivePassThroughMessage(Context paramContext, MiPushMessage paramMiPushMessage) {
        parsePassThroughMessage(paramContext, paramMiPushMessage.g);
    }

    @Override
    public void onReceiveRegisterResult(Context paramContext, MiPushCommandMessage paramCommandMessage) {
    }
}
