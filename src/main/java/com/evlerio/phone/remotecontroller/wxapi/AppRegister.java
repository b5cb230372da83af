/*
 * Each time this receiver gets a broadcast, it creates a WeChat API handle for the receiving
 * context with no app id. It then registers the configured app id, so WeChat knows this app.
 */
package com.evlerio.phone.remotecontroller.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);

        // 将该app注册到微信
        String appId = "YOUR_WX_APP_ID";
        api.registerApp(appId);
    }
}
