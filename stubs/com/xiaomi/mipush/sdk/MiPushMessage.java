/* Stand-in for the outside push SDK's message as handed to a PushMessageReceiver (the fields are l's). */
package com.xiaomi.mipush.sdk;

public class MiPushMessage extends l {
}
