/* Stand-in for the outside push SDK's receiver base: the push service (here: whoever sends the broadcast, a test or
 * g's subscribe) delivers a message as a broadcast with action ACTION; extra "type" tells which callback it is for
 * ("pass_through", "arrived", "clicked", "command", "register"), extras "content", "title", "description" fill the
 * message, "command"/"result" the command message. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if ("command".equals(type) || "register".equals(type)) {
            MiPushCommandMessage command = new MiPushCommandMessage();
            command.command = intent.getStringExtra("command");
            command.resultCode = intent.getLongExtra("result", 0);
            if ("register".equals(type)) {
                onReceiveRegisterResult(context, command);
            } else {
                onCommandResult(context, command);
            }
            return;
        }
        MiPushMessage message = new MiPushMessage();
        message.g = intent.getStringExtra("content");
        message.p = intent.getStringExtra("title");
        message.o = intent.getStringExtra("description");
        if ("arrived".equals(type)) {
            onNotificationMessageArrived(context, message);
        } else if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
