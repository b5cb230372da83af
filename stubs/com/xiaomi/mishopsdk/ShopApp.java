/* Stand-in for the outside shop SDK's application object: plain, no shop or payment service behind it. instance stays
 * null until getInstance() is called; the WeChat API is the WeChat SDK's own object, made once for the running
 * application (the shop's WeChat app id is not had: blank). */
package com.xiaomi.mishopsdk;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.accountsdk.account.XMPassportSettings;

public class ShopApp {
    public static ShopApp instance;
    public IWXAPI wxapi;

    public static synchronized ShopApp getInstance() {
        if (instance == null) {
            instance = new ShopApp();
        }
        return instance;
    }

    public synchronized IWXAPI getInstanceWXAPI() {
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(XMPassportSettings.getApplicationContext(), "");
        }
        return wxapi;
    }
}
