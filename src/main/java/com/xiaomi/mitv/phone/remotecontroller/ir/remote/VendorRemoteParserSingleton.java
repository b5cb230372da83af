/*
 * Shared parser instance behind VendorRemote.PARSER; parse only delegates to
 * VendorRemote.fromJson, so null input yields a remote with vendor id -1.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.remote;

import org.json.JSONObject;

final class VendorRemoteParserSingleton implements RemoteProfile.JsonParser {
    private static final VendorRemoteParserSingleton INSTANCE = new VendorRemoteParserSingleton();

    private VendorRemoteParserSingleton() {
    }

    public static RemoteProfile.JsonParser getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object parse(JSONObject jsonObject) {
        return VendorRemote.fromJson(jsonObject);
    }
}
