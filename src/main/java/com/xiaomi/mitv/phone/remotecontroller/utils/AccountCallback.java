/*
 * A single shared AccountManagerCallback that passes each finished account request's future to
 * AccountHelper.handleAccountResult.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

final class AccountCallback implements AccountManagerCallback {
    /**
     * The callback holds no state, so one instance serves every request.
     */
    private static final AccountCallback INSTANCE = new AccountCallback();

    private AccountCallback() {
    }

    public static AccountManagerCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void run(AccountManagerFuture future) {
        AccountHelper.handleAccountResult(future);
    }
}
