/*
 * Logs the app out when the system account list changes in a way that leaves its logged-in account
 * unusable. It acts only when no account is saved, at least one system account exists, the app
 * reports a login, and the active system account is missing or absent from the list; every other
 * case returns without action.
 */
package com.xiaomi.mitv.phone.assistant.receiver;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlerio.account.SystemAccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;

public class AccountChangerReceiver extends BroadcastReceiver {

    private static final String TAG = "AccountChangerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("intent:").append(intent.getAction());
        if (intent == null || !"android.accounts.LOGIN_ACCOUNTS_CHANGED".equals(intent.getAction())) {
            return;
        }
        // 如果没有已保存的账号
        if (SystemAccountHelper.getSavedAccount(context) == null) {
            if (SystemAccountHelper.hasSystemAccount(context)) {
                // 用户已经登陆过
                if (AccountHelper.isLoggedIn()) {
                    // 没有当前帐号，或当前帐号不在帐号列表中
                    Account activeAcc = SystemAccountHelper.getActiveAccount(context);
                    // Short-circuit order keeps containsAccount from being called with a null
                    // account.
                    if (activeAcc == null || !SystemAccountHelper.containsAccount(context, activeAcc)) {
                        AccountHelper.logout();
                        return;
                    }
                }
            }
        }
    }
}
