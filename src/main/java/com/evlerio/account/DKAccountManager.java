package com.evlerio.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.xiaomi.mitv.socialtv.common.account.AccountHelper;
import com.xiaomi.mitv.socialtv.common.account.AuthToken;

/**
 * The phone's Xiaomi account as the cloud remote needs it: the account from the system's account
 * manager and the service tokens ("token,secret") it holds for a service id.
 */
public final class DKAccountManager {
    private DKAccountManager() {
    }

    /** The first account of the Xiaomi type, or null when the phone has none. */
    public static Account getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(AccountHelper.ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /** The token the account holds for the service, or null when there is none. */
    public static AuthToken getExtToken(Context context, String sid) {
        Account account = getAccount(context);
        return account == null ? null : AuthToken.parse(AccountManager.get(context).peekAuthToken(account, sid));
    }

    public static String getExtTokenString(Context context, String sid) {
        AuthToken token = getExtToken(context, sid);
        return token == null ? null : token.toTokenString();
    }

    /** Drops a token the service refused, so that the next request asks for a new one. */
    public static void invalidateToken(Context context, String tokenString) {
        AccountManager.get(context).invalidateAuthToken(AccountHelper.ACCOUNT_TYPE, tokenString);
    }
}
