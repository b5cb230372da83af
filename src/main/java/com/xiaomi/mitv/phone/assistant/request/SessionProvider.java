/*
 * Singleton Metadata whose getValue builds a new UdtClient on every call. It uses the device id
 * that AssistantConfig holds at that moment, so a later device switch reaches later calls.
 */
package com.xiaomi.mitv.phone.assistant.request;

import com.xiaomi.mitv.social.Metadata;
import com.xiaomi.mitv.udt.UdtClient;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;

final class SessionProvider implements Metadata {
    private static final SessionProvider INSTANCE = new SessionProvider();

    @Override
    public final Object getValue() {
        // The other two constructor arguments are fixed numbers.
        return new UdtClient(1026, AssistantConfig.getInstance().getCurrentDeviceId(), 9093);
    }

    private SessionProvider() {
    }

    public static Metadata getInstance() {
        return INSTANCE;
    }
}
