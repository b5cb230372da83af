/*
 * Holds int constants, each named CODE_ followed by its own value, so other code can refer to
 * these numbers by name. All are static final compile-time constants, so Java copies their values
 * into any class that uses them, and changing one requires recompiling those users. A changed
 * value also needs a new name to keep the pattern.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

public final class RemoteKeyCodes {
    public static final int CODE_100203 = 100203;
    public static final int CODE_101 = 101;
    public static final int CODE_201 = 201;
    public static final int CODE_204 = 204;
    public static final int CODE_202 = 202;
    public static final int CODE_206 = 206;
    public static final int CODE_411 = 411;
    public static final int CODE_412 = 412;
    public static final int CODE_413 = 413;
    public static final int CODE_414 = 414;
    public static final int CODE_207 = 207;
    public static final int CODE_257 = 257;
    public static final int CODE_401 = 401;
    public static final int CODE_601 = 601;
    public static final int CODE_611 = 611;
    public static final int CODE_503 = 503;
    public static final int CODE_513 = 513;
    public static final int CODE_100504 = 100504;
    public static final int CODE_100505 = 100505;
    public static final int CODE_100201 = 100201;
    public static final int CODE_100257 = 100257;
    public static final int CODE_219 = 219;
    public static final int CODE_100258 = 100258;
    public static final int CODE_100259 = 100259;
    public static final int CODE_100260 = 100260;
    public static final int CODE_100202 = 100202;
    public static final int CODE_100413 = 100413;
}
