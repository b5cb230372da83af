/*
 * Base for light-themed remote pages. Its initViews styles the title bar with no action divider, a
 * grey back icon, a 60 percent black title and a dark status bar, and onCreate defers to the
 * parent.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BaseIRRCActivityV3;

public abstract class LightBaseIRRCActivityV3 extends BaseIRRCActivityV3 {
    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected void initViews() {
        disableActionDivider();
        setBackIcon(R.drawable.btn_back_grey_v5);
        setTitleColor(R.color.black_60_percent);
        setDarkImmerseStatusBar();
    }
}
