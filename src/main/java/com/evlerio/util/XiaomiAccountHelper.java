package com.evlerio.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.data.XiaomiUserInfo;
import com.xiaomi.mitv.socialtv.common.account.AuthToken;

/**
 * The phone's Xiaomi account, through the system AccountManager (type "com.xiaomi"): whether one is signed in, its
 * tokens ("token,secret") for a service, and the app's stored copy of the user. Without such an account nothing is
 * signed in; signing in is the account app's (login asks the system to add the account).
 */
public final class XiaomiAccountHelper {
    public static final String ACCOUNT_TYPE = "com.xiaomi";
    private static final String PREFS = "xiaomi_account";

    public static Account getXiaomiAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static Account getAccount(Context context) {
        return getXiaomiAccount(context);
    }

    public static Account getAccountInfo(Context context) {
        return getXiaomiAccount(context);
    }

    public static boolean hasAccount(Context context, Account account) {
        Account current = getXiaomiAccount(context);
        return current != null && current.equals(account);
    }

    /** Asks the system to sign in a Xiaomi account; the callback's result tells whether it did. */
    public static void login(Activity activity, AccountManagerCallback<Bundle> callback) {
        AccountManager.get(activity).addAccount(ACCOUNT_TYPE, null, null, null, activity, callback, null);
    }

    /** The account's token for the service, or null when not signed in or refused. */
    public static AuthToken getAuthToken(Context context, Account account, String sid) {
        if (account == null) {
            return null;
        }
        try {
            return AuthToken.parse(AccountManager.get(context).blockingGetAuthToken(account, sid, true));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAuthTokenSync(Context context, String sid) {
        AuthToken token = getAuthToken(context, getXiaomiAccount(context), sid);
        return token != null ? token.getTokenString() : null;
    }

    public static String peekExtToken(Context context, String sid) {
        Account account = getXiaomiAccount(context);
        return account != null ? AccountManager.get(context).peekAuthToken(account, sid) : null;
    }

    public static String getExtToken(Context context, String sid) {
        return getAuthTokenSync(context, sid);
    }

    /** Drops a token the service refused, so that the next getExtToken fetches a new one. */
    public static void setExtToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE, token);
    }

    /** The profile of the signed-in account named userId, or null. */
    public static XiaomiUserInfo getUserInfo(Context context, String userId) {
        Account account = getXiaomiAccount(context);
        if (account == null || !account.name.equals(userId)) {
            return null;
        }
        AccountManager am = AccountManager.get(context);
        String nickName = am.getUserData(account, "nick_name");
        return new XiaomiUserInfo(userId, nickName != null ? nickName : userId, am.getUserData(account, "avatar_address"));
    }

    public static XiaomiUserInfo getXiaomiUserInfo(Context context, String userId) {
        return getUserInfo(context, userId);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveAccountName(Context context, String name) {
        prefs(context).edit().putString("account_name", name).apply();
    }

    public static String loadUserData(Context context) {
        return prefs(context).getString("user_data", null);
    }

    public static void saveUserData(Context context, String data) {
        prefs(context).edit().putString("user_data", data).apply();
    }

    /** The name of the account the app signed in with, or null when none is saved. */
    public static String loadAccountName(Context context) {
        String name = prefs(context).getString("account_name", null);
        return name == null || name.isEmpty() ? null : name;
    }
}
