/* Stand-in for the outside shop SDK's WeChat payment result event: the payment's result code. */
package com.xiaomi.mishopsdk.event;

public class WXpayEvent {
    public int code;
}
