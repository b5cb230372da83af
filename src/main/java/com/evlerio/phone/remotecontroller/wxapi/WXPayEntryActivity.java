/*
 * Receives the WeChat SDK callback intent and hands it to the shared IWXAPI from ShopApp. On a
 * response it reports the error code both as the activity result and as a WXpayEvent on the
 * default EventBus, then closes. onCreate and onNewIntent both go through handleWxIntent, so a
 * reused instance handles each new intent the same way.
 */
package com.evlerio.phone.remotecontroller.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.xiaomi.mishopsdk.R;
import com.xiaomi.mishopsdk.ShopApp;
import com.xiaomi.mishopsdk.event.WXpayEvent;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    private void handleWxIntent() {
        api = ShopApp.getInstance().getInstanceWXAPI();
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mishopsdk_wx_entry_activity);
        handleWxIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because handleWxIntent reads getIntent(); without it the
        // earlier intent would be handled a second time.
        setIntent(intent);
        handleWxIntent();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * 1. 回调返回后，关闭支付界面
     * 2. 发送事件，通知支付结果
     *
     * @param baseResp base response
     */
    @Override
    public void onResp(BaseResp baseResp) {
        Intent intent = new Intent();
        intent.putExtra("wxpay_response_code", baseResp.errCode);
        // The same errCode goes to two places: the caller's result extra and the event bus.
        // finish() only runs after both, so the screen closes last.
        setResult(RESULT_OK, intent);

        WXpayEvent event = new WXpayEvent();
        event.code = baseResp.errCode;
        EventBus.getDefault().post(event);

        finish();
    }
}
