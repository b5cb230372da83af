/* Stand-in for the outside shop SDK's login manager: plain. The shop asks the host's account manager (an
 * AppAccountManager set by the host) whether the user is signed in; nothing signs in by itself. */
package com.xiaomi.mishopsdk.account.lib;

import android.content.Intent;

import com.xiaomi.mishopsdk.account.adapter.AppAccountManager;

public class LoginManager {
    private static LoginManager instance;
    public AppAccountManager accountManager;
    private boolean loggedIn;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Signed in only when the host's account has signed in. */
    public void login() {
        loggedIn = accountManager != null && accountManager.hostAccountHasLogin();
        if (accountManager != null) {
            accountManager.onLoginResult(loggedIn);
        }
    }

    public void logout() {
        loggedIn = false;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
