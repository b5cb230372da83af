/*
 * Reports a WeChat sign-in outcome to the login screen. On failure it hides the loading view,
 * counts and tracks the event, shows a toast for codes 1 and 2, and closes the screen only when a
 * caller awaits a response. On success it makes the user current, finishes the screen and tracks
 * the event.
 */
package com.evlerio.phone.remotecontroller.wxapi;

import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.AnalyticsHub;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;

import java.util.HashMap;

final class WechatLoginListener implements AccountHelper.LoginListener {
    /**
     * A strong reference, so the activity stays reachable for as long as something holds this
     * listener.
     */
    final WXEntryActivity activity;

    WechatLoginListener(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginFailed(int errorCode) {
        activity.hideBottomLoading();
        AnalyticsHub.counters.loginWechatFailCount++;
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "login_wechat_fail");
        Analytics2.trackEvent("user", "account", map);
        // Codes other than 1 and 2 show no toast.
        switch (errorCode) {
            case 1:
                Toast.makeText(activity,
                        R.string.wx_not_installed,
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(activity,
                        R.string.login_wxfailed_tips,
                        Toast.LENGTH_SHORT).show();
                break;
        }
        activity.closeIfResponsePresent();
    }

    @Override
    public void onLoginSucceeded(AccountHelper.AccountInfo user) {
        AccountHelper.setCurrentUser(user);
        // finish() reads activity.loginSucceeded during this call to choose the reply it sends.
        activity.finish();
        AnalyticsHub.counters.loginWechatCount++;
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "login_wechat");
        Analytics2.trackEvent("user", "account", map);
        activity.loginSucceeded = true;
    }
}
