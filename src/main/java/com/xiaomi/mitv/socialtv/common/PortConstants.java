/*
 * Holds port numbers as interface constants; VoiceManager.init passes DEFAULT_PORT and PORT_2050
 * when it builds its remote client. DEFAULT_PORT is an int, while the rest are short.
 */
package com.xiaomi.mitv.socialtv.common;

public interface PortConstants {

    public static final int DEFAULT_PORT = 6093;

    public static final short PORT_1025 = 1025;

    public static final short PORT_1026 = 1026;

    public static final short PORT_1027 = 1027;

    public static final short PORT_2025 = 2025;

    public static final short PORT_2050 = 2050;
    
}
