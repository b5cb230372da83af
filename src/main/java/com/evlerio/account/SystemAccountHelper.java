package com.evlerio.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;

import com.evlerio.util.XiaomiAccountHelper;

/**
 * The Xiaomi accounts the phone's account manager holds, against the one the app signed in with.
 */
public final class SystemAccountHelper {
    private SystemAccountHelper() {
    }

    /** The Xiaomi account saved on the phone (the first one), or null when there is none. */
    public static Account getSavedAccount(Context context) {
        return XiaomiAccountHelper.getXiaomiAccount(context);
    }

    /** Whether the phone's system has an authenticator for Xiaomi accounts. */
    public static boolean hasSystemAccount(Context context) {
        for (AuthenticatorDescription authenticator : AccountManager.get(context).getAuthenticatorTypes()) {
            if (XiaomiAccountHelper.ACCOUNT_TYPE.equals(authenticator.type)) {
                return true;
            }
        }
        return false;
    }

    /** The account the app signed in with, or null when the app saved none. */
    public static Account getActiveAccount(Context context) {
        String name = XiaomiAccountHelper.loadAccountName(context);
        return name == null ? null : new Account(name, XiaomiAccountHelper.ACCOUNT_TYPE);
    }

    /** Whether the phone's account manager still lists the account. */
    public static boolean containsAccount(Context context, Account account) {
        for (Account listed : AccountManager.get(context).getAccountsByType(account.type)) {
            if (listed.equals(account)) {
                return true;
            }
        }
        return false;
    }
}
