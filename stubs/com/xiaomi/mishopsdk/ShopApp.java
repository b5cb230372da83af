/* Stand-in for the outside shop SDK's application object: plain, no shop or payment service behind it. instance stays
 * null until getInstance() is called; the WeChat API is the one the host set (none by default). */
package com.xiaomi.mishopsdk;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class ShopApp {
    public static ShopApp instance;
    public IWXAPI wxapi;

    public static synchronized ShopApp getInstance() {
        if (instance == null) {
            instance = new ShopApp();
        }
        return instance;
    }

    public IWXAPI getInstanceWXAPI() {
        return wxapi;
    }
}
