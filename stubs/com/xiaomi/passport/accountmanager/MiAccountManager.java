/* Stand-in for the outside sign-in SDK's account manager (com.xiaomi.passport.accountmanager): called members only,
 * on the system's AccountManager, which holds no account of the sign-in service here. */
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

public final class MiAccountManager {
    private final AccountManager accounts;

    private MiAccountManager(Context context) {
        accounts = AccountManager.get(context);
    }

    public static MiAccountManager get(Context context) {
        return new MiAccountManager(context);
    }

    public Account[] getAccountsByType(String type) {
        return accounts.getAccountsByType(type);
    }

    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return accounts.getAuthToken(account, authTokenType, options, activity, callback, handler);
    }
}
