/*
 * Light remote page that reuses the simple IR screen and, after the base setup, shows the light
 * picture as its big image.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.BaseSimpleIRActivity;

/**
 * 灯的红外遥控页面
 */
public class LightIRActivity extends BaseSimpleIRActivity {
    private final String TAG = "LightIRActivity";

    @Override
    protected final void initViews() {
        super.initViews();
        this.bigImage.setImageResource(R.drawable.pic_light);
    }
}
