/*
 * Connects the shop SDK's account adapter to the app's own login state. After a successful SDK
 * login it reads the system's Xiaomi account and starts a background task that fetches that user's
 * profile. The task then stores the id, nickname and avatar as the app's current user. The SDK
 * calls hostAccountHasLogin to ask whether the app already holds a Mi login.
 */
package com.xiaomi.mitv.phone.remotecontroller.mishop;

import android.accounts.Account;
import android.app.Application;
import android.os.AsyncTask;

import com.evlerio.util.XiaomiAccountHelper;
import com.xiaomi.accountsdk.account.data.XiaomiUserInfo;
import com.xiaomi.mishopsdk.account.adapter.AppAccountManager;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper.AccountInfo;

import java.lang.ref.WeakReference;

public final class MishopAccountManager extends AppAccountManager {
    public MishopAccountManager(Application application) {
        super(application);
    }

    @Override
    public final void onLoginResult(boolean succ) {
        if (succ) {
            Account account = XiaomiAccountHelper.getXiaomiAccount(mApplication);
            // With no Xiaomi account on the device nothing is fetched and the current user stays
            // as it was.
            if (account != null) {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.loginType = 1;
                accountInfo.openid = account.name;
                accountInfo.nickname = account.name;
                // The account name serves as the user id for the profile lookup. Running on the
                // thread pool executor lets the fetch run alongside other AsyncTasks instead of
                // queuing behind them.
                new UserInfoTask(this, accountInfo.openid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private static void saveUserInfo(XiaomiUserInfo xiaomiUserInfo) {
        // A failed fetch delivers null, which leaves the stored user unchanged.
        if (xiaomiUserInfo != null) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.loginType = 1;
            accountInfo.openid = xiaomiUserInfo.getUserId();
            accountInfo.nickname = xiaomiUserInfo.getNickName();
            accountInfo.headimgurl = xiaomiUserInfo.getAvatarAddress();
            com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper.setCurrentUser(accountInfo);
        }
    }

    @Override
    public final boolean hostAccountHasLogin() {
        // Any exception during the check counts as not logged in.
        try {
            return com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper.isLoggedIn() && com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper.getCurrentUser().isMi();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static final class UserInfoTask extends AsyncTask<Void, Void, XiaomiUserInfo> {

        private String userId;

        /**
         * Held weakly so a pending fetch doesn't keep the manager alive. If the manager has been
         * collected, the result is discarded.
         */
        WeakReference<MishopAccountManager> managerRef;

        public UserInfoTask(MishopAccountManager manager, String userId) {
            this.userId = userId;
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        protected XiaomiUserInfo doInBackground(Void[] params) {
            return fetchUserInfo();
        }

        private XiaomiUserInfo fetchUserInfo() {
            return XiaomiAccountHelper.getXiaomiUserInfo(XMRCApplication.getInstance(), userId);
        }

        @Override
        protected void onPostExecute(XiaomiUserInfo xiaomiUserInfo) {
            // onPostExecute runs on the main thread, so the current user is set there rather than
            // on the background thread.
            applyUserInfo(xiaomiUserInfo);
        }

        private void applyUserInfo(final XiaomiUserInfo xiaomiUserInfo) {
            if (managerRef != null && managerRef.get() != null) {
                MishopAccountManager manager = managerRef.get();
                manager.saveUserInfo(xiaomiUserInfo);
            }
        }
    }
}
