/* Stand-in for the outside shop SDK's bridge to the host app's account: the host tells whether it is signed in and
 * hears the shop's login result. */
package com.xiaomi.mishopsdk.account.adapter;

import android.app.Application;

public abstract class AppAccountManager {
    protected Application mApplication;

    public AppAccountManager(Application application) {
        mApplication = application;
    }

    public abstract void onLoginResult(boolean succ);

    public abstract boolean hostAccountHasLogin();
}
