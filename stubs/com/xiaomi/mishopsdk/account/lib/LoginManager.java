/* Stand-in for the outside shop SDK's login manager: plain. The shop asks the host's account manager (an
 * AppAccountManager set by the host) whether the user is signed in; nothing signs in by itself. */
package com.xiaomi.mishopsdk.account.lib;

import android.content.Intent;

import com.xiaomi.mishopsdk.account.adapter.AppAccountManager;

public class LoginManager {
    private static LoginManager instance;
    public AppAccountManager accountManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Tells the host whether its account is signed in, which is the shop's login. */
    public void login() {
        if (accountManager != null) {
            accountManager.onLoginResult(isLoggedIn());
        }
    }

    /** The shop follows the host's account: signing out is the host's. */
    public void logout() {
    }

    public boolean isLoggedIn() {
        return accountManager != null && accountManager.hostAccountHasLogin();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
