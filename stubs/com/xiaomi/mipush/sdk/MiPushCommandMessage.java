/* Stand-in for the outside push SDK's command result (register, subscribe, ...). */
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
    public String command;
    public long resultCode;
}
