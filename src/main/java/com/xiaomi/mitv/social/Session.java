/*
 * Declares a session that reports its timestamp and state, takes timeout settings and sends
 * identified packets, which may be urgent.
 */
package com.xiaomi.mitv.social;

public interface Session {
    public long getTimestamp();

    public void configure(int unit, int timeoutSeconds, int flags);

    public void sendPacket(String packetId, byte[] packet, boolean urgent);

    public int getState();
}
