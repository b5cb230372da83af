/*
 * Holds the app's signed-in user, who comes from either a Xiaomi account or WeChat OAuth, in a
 * static cache backed by encrypted JSON in local storage. WeChat login starts in loginWeChat and
 * then runs as a chain of calls: fetchWeChatAccessToken, refreshWeChatAuth and
 * fetchWeChatUserInfo, which hands a WeChat-typed AccountInfo to the listener. Xiaomi results
 * arrive through handleAccountResult or LoadUserInfoTask. The listener sits in a weak reference
 * that is cleared after one notify, so each login reports at most once. setCurrentUser persists
 * the user, broadcasts ACCOUNT_CHANGE_ACTION and uploads info, while logout clears the user;
 * storage and broadcasts need init to have run first.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.accountsdk.account.data.XiaomiUserInfo;
import com.xiaomi.mishopsdk.ShopApp;
import com.xiaomi.mishopsdk.account.lib.LoginManager;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.data.AccountEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.DKNetworkUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.WXAuthInfo;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.WXRefreshAuthInfo;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.WXUserInfo;
import com.xiaomi.mitv.socialtv.common.account.AuthToken;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;
import com.xiaomi.mitv.socialtv.common.utils.IOUtil;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 帐号辅助类
 */
public final class AccountHelper {
    /**
     * Action of the local broadcast sent by notifyAccountChange after setCurrentUser and logout;
     * receivers must register through LocalBroadcastManager to see it.
     */
    public static final String ACCOUNT_CHANGE_ACTION = "com.xiaomi.mitv.action.account_change";
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private static final String WECHAT_SNS_STATE = "mi_remote_controller";
    /**
     * Set once by init and used by storage, account-name saving and broadcasts, so those depend on
     * init having been called.
     */
    private static Context appContext;
    /**
     * Cached user; null means not yet loaded or logged out, and getCurrentUser then tries storage
     * again.
     */
    private static AccountInfo currentUser;
    /**
     * Passed to CipherUtil by both saveToStorage and loadStoredUser, so the key used to read must
     * match the key used when the data was written.
     */
    public static String cipherKey = "CHANGEME";
    /**
     * Weak, so holding a listener here does not keep it alive; if it is collected before a network
     * reply, no callback is made.
     */
    private static WeakReference<LoginListener> listenerRef;
    public static IWXAPI wxApi;
    /**
     * Running LoadUserInfoTask or null; refreshXiaomiUser uses it to avoid starting a second task,
     * and onPostExecute and init reset it.
     */
    private static AsyncTask loadTask = null;

    /**
     * 启动帐号辅助类
     *
     * @param context Context
     */
    public static void init(Context context) {
        // Only the first context is kept, and as its application context, so no Activity is held.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        // Resetting lets refreshXiaomiUser start a new load even if an earlier task left this set.
        loadTask = null;
        // Loads the stored user into the cache and fills in its userKey if it is missing; the key
        // is computed on the cached object and not saved.
        getUserKey(getCurrentUser());
    }

    /**
     * 登录小米帐号
     * @param activity activity
     * @param listener 登录监听器
     */
    public static void loginXiaomi(Activity activity, LoginListener listener) {
        // Replaces any earlier listener; handleAccountResult reports to it through notifySuccess
        // or notifyFailure.
        listenerRef = new WeakReference<LoginListener>(listener);
        com.evlerio.util.XiaomiAccountHelper
                .login(activity, AccountCallback.getInstance());
    }

    /**
     * 启动异步任务，加载小米帐户信息
     * @param listener 登录监听器
     */
    public static void refreshXiaomiUser(LoginListener listener) {
        // Does nothing when any user is already logged in or a load is running, and in those cases
        // the listener gets no callback.
        if (!isLoggedIn() && loadTask == null) {
            loadTask = new LoadUserInfoTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, listener);
        }
    }

    /**
     * 处理小米帐户登录结果
     */
    static void handleAccountResult(AccountManagerFuture result) {
        try {
            // AccountManagerFuture.getResult blocks until the account operation ends and throws on
            // cancel or error; the catch below reports those as ERROR_AUTH_FAILED.
            Bundle bundle = (Bundle) result.getResult();
            if (bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                AccountInfo user = new AccountInfo();
                user.setTypeMi();
                // The account name fills both nickname and openid; this user is only handed to the
                // listener, not stored here.
                user.nickname = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                user.openid = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                notifySuccess(user);
            } else {
                // getInt gives 0 when the key is absent, which matches none of the LoginListener
                // error codes.
                int errorCode = bundle.getInt(AccountManager.KEY_ERROR_CODE);
                notifyFailure(errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure(LoginListener.ERROR_AUTH_FAILED);
        }
    }

    /**
     * Clears the cache, overwrites the stored data with an encrypted empty string instead of
     * deleting it, clears the saved account name, logs out of the shop SDK only if it was started,
     * then broadcasts the change.
     */
    public static void logout() {
        currentUser = null;
        saveToStorage("");
        com.evlerio.util.XiaomiAccountHelper.saveAccountName(appContext, "");
        if (ShopApp.instance != null) {
            LoginManager.getInstance().logout();
        }
        notifyAccountChange();
    }

    /**
     * 登录微信
     * @param listener 登录监听器
     */
    public static void loginWeChat(final LoginListener listener) {
        // The WeChat API is created lazily and must exist before the isWXAppInstalled check.
        initWeChatApi();
        listenerRef = new WeakReference<LoginListener>(listener);
        // Without WeChat installed, the listener fails at once; otherwise nothing is reported in
        // this method, and the auth reply arrives later.
        if (wxApi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = WECHAT_SNS_STATE;
            wxApi.sendReq(req);

            Log.e("ShareX", "sendReq transaction: " + req.transaction
                    + " \nscope: " + req.scope);
        } else {
            notifyFailure(LoginListener.ERROR_WECHAT_NOT_INSTALLED);
        }
    }

    /**
     * Builds a GET to the Xiaomi SNS enToken login endpoint from the refreshed WeChat token, its
     * expiry, openId and buildLoginState; a null info sends nothing.
     */
    private static void loadXiaomiEnToken(WXRefreshAuthInfo info) {
        if (info != null) {
            StringBuilder url = new StringBuilder();
            url.append("https://account.xiaomi.com/pass/sns/login/load/entoken?");
            url.append("enToken=").append(info.access_token).append('&');
            url.append("expires_in=").append(info.expires_in).append('&');
            url.append("state=").append(buildLoginState()).append('&');
            url.append("_json=true").append('&');
            url.append("openId=").append(info.openid);
            DKNetworkUtils.get(url.toString(), BaseResponse.class, new DKNetworkUtils.NetworkCallback() {
                @Override
                public void onFailure() {

                }

                @Override
                public <T> void onSuccess(T result) {

                }
            });
        }
    }

    /**
     * Same request shape as loadXiaomiEnToken, but sends the token as "token" to the token login
     * endpoint.
     */
    private static void loadXiaomiTokenLogin(WXRefreshAuthInfo info) {
        if (info != null) {
            StringBuilder url = new StringBuilder();
            url.append("https://account.xiaomi.com/pass/sns/login/load/token?");
            url.append("token=").append(info.access_token).append('&');
            url.append("expires_in=").append(info.expires_in).append('&');
            url.append("state=").append(buildLoginState()).append('&');
            url.append("_json=true").append('&');
            url.append("openId=").append(info.openid);
            DKNetworkUtils.get(url.toString(), BaseResponse.class, new DKNetworkUtils.NetworkCallback() {
                @Override
                public void onFailure() {

                }

                @Override
                public <T> void onSuccess(T result) {

                }
            });
        }
    }

    /**
     * Sends a WeChat authorization code with the login state to the Xiaomi SNS load endpoint.
     */
    private static void loadXiaomiCodeLogin(String code) {
        StringBuilder url = new StringBuilder();
        url.append("https://account.xiaomi.com/pass/sns/login/load?");
        url.append("code=").append(code).append('&');
        url.append("state=").append(buildLoginState());
        DKNetworkUtils.get(url.toString(), BaseResponse.class, new DKNetworkUtils.NetworkCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public <T> void onSuccess(T result) {

            }
        });
    }

    /**
     * When storage is empty or cannot be read, currentUser stays null, so each later call retries
     * the load.
     */
    public static AccountInfo getCurrentUser() {
        if (currentUser == null) {
            currentUser = loadStoredUser(AccountInfo.class);
        }
        return currentUser;
    }

    /**
     * 生成小米SNS登录用的state参数（十六进制编码的JSON）
     */
    private static String buildLoginState() {
        // Builds a JSON object with sid, an empty callback and appid, and hex-encodes its bytes in
        // the platform default charset; on any exception an empty string is returned.
        JSONObject object = new JSONObject();
        String loginStateHex = "";
        try {
            object.put("sid", "mi_remote");
            object.put("callback", "");
            object.put("appid", "YOUR_XIAOMI_APP_ID");

            byte[] encodeByte = object.toString().getBytes();
            loginStateHex = IOUtil.byteArray2HexString(encodeByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginStateHex;
    }

    /**
     * Second step of WeChat login: trades the refresh_token for a fresh WXRefreshAuthInfo and
     * passes it to fetchWeChatUserInfo. A null info sends nothing and tells the listener nothing.
     */
    public static void refreshWeChatAuth(WXAuthInfo info) {
        if (info != null) {
            StringBuilder url = new StringBuilder();
            url.append("https://api.weixin.qq.com/sns/oauth2/refresh_token?");
            url.append("appid=").append(WECHAT_APP_ID).append('&');
            url.append("grant_type=refresh_token").append('&');
            url.append("refresh_token=").append(info.refresh_token);
            DKNetworkUtils.get(url.toString(), WXRefreshAuthInfo.class, new DKNetworkUtils.NetworkCallback() {
                @Override
                public void onFailure() {
                    notifyFailure(LoginListener.ERROR_AUTH_FAILED);
                }

                @Override
                public <T> void onSuccess(T result) {
                    // A null result on success is dropped without notifying the listener.
                    if (result != null) {
                        if (result != null) {
                            fetchWeChatUserInfo((WXRefreshAuthInfo) result);
                        } else {
                            notifyFailure(LoginListener.ERROR_AUTH_FAILED);
                        }
                    }
                }
            });
        }
    }

    /**
     * Last step of WeChat login: fetches the profile with the access token and openid, parses it
     * into AccountInfo and marks it as WeChat. It only notifies the listener; nothing here stores
     * the user, so setCurrentUser has to be called separately.
     */
    public static void fetchWeChatUserInfo(WXRefreshAuthInfo info) {
        if (info != null) {
            StringBuilder url = new StringBuilder();
            url.append("https://api.weixin.qq.com/sns/userinfo?");
            url.append("access_token=").append(info.access_token).append('&');
            url.append("openid=").append(info.openid);
            DKNetworkUtils.get(url.toString(), AccountInfo.class, new DKNetworkUtils.NetworkCallback() {
                @Override
                public void onFailure() {
                    notifyFailure(LoginListener.ERROR_AUTH_FAILED);
                }

                @Override
                public <T> void onSuccess(T result) {
                    if (result != null) {
                        AccountInfo user = (AccountInfo) result;
                        user.setTypeWx();
                        notifySuccess(user);
                    } else {
                        notifyFailure(LoginListener.ERROR_AUTH_FAILED);
                    }
                }
            });
        }
    }

    /**
     * First step of WeChat login: trades the authorization code plus app id and secret for a
     * WXAuthInfo and passes it to refreshWeChatAuth. An empty or null code sends nothing and gives
     * no callback.
     */
    public static void fetchWeChatAccessToken(String code) {
        if (!TextUtils.isEmpty(code)) {
            StringBuilder url = new StringBuilder();
            url.append("https://api.weixin.qq.com/sns/oauth2/access_token?");
            url.append("appid=").append(WECHAT_APP_ID).append('&');
            url.append("secret=").append(WECHAT_APP_SECRET).append('&');
            url.append("code=").append(code).append('&');
            url.append("grant_type=authorization_code");
            DKNetworkUtils.get(url.toString(), WXAuthInfo.class, new DKNetworkUtils.NetworkCallback() {
                @Override
                public void onFailure() {
                    notifyFailure(LoginListener.ERROR_AUTH_FAILED);
                }

                @Override
                public <T> void onSuccess(T result) {
                    if (result != null) {
                        refreshWeChatAuth((WXAuthInfo) result);
                    } else {
                        notifyFailure(LoginListener.ERROR_AUTH_FAILED);
                    }
                }
            });
        }
    }

    /**
     * Sends a title-and-description message to WeChat; a missing app is reported through the login
     * listener as ERROR_WECHAT_NOT_INSTALLED.
     */
    private static void shareToWeChat(String title, String description) {
        initWeChatApi();

        if (wxApi.isWXAppInstalled()) {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = title;
            msg.description = description;
            req.message = msg;
            wxApi.sendReq(req);
        } else {
            notifyFailure(LoginListener.ERROR_WECHAT_NOT_INSTALLED);
        }
    }

    /**
     * Only Xiaomi-typed users with an openid map to an Account of type "com.xiaomi"; WeChat users
     * and a logged-out state give null.
     */
    public static Account getAccount() {
        AccountInfo user = getCurrentUser();
        if (user != null && user.isMi() && !TextUtils.isEmpty(user.openid)) {
            return new Account(user.openid, "com.xiaomi");
        }
        return null;
    }

    /**
     * The key is derived and cached on first use, so this also works for users stored before
     * userKey existed.
     */
    public static String getStoredUserKey() {
        return getUserKey(getCurrentUser());
    }

    /**
     * Returns "" when nobody is logged in, but may return null if the stored user has no openid.
     */
    public static String getOpenId() {
        AccountInfo user = getCurrentUser();
        if (user != null) {
            return user.openid;
        }
        return "";
    }

    public static String getNickname() {
        AccountInfo user = getCurrentUser();
        if (user != null) {
            return user.nickname;
        }
        return "";
    }

    public static String getHeadImgUrl() {
        AccountInfo user = getCurrentUser();
        if (user != null) {
            return user.headimgurl;
        }
        return "";
    }

    /**
     * getAccount may be null, for example for a WeChat user, and is passed on as is.
     */
    public static AuthToken getAccountSession(Context context, String sessionKey) {
        return com.evlerio.util.XiaomiAccountHelper
                .getAuthToken(context, getAccount(), sessionKey);
    }

    /**
     * Either login type counts; the only test is a non-empty openid.
     */
    public static boolean isLoggedIn() {
        AccountInfo user = getCurrentUser();
        return (user != null && !TextUtils.isEmpty(user.openid));
    }

    /**
     * Beyond isLoggedIn, also requires a Xiaomi-typed user whose Account is still found on the
     * device.
     */
    private static boolean isAccountBound() {
        AccountInfo user = getCurrentUser();
        return (user != null && !TextUtils.isEmpty(user.openid) && user.isMi() &&
                com.evlerio.util.XiaomiAccountHelper.hasAccount(
                        XMRCApplication.getInstance().getApplicationContext(),
                        getAccount()));
    }

    /**
     * Created and registered once; later calls reuse the same instance.
     */
    public static void initWeChatApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(
                    XMRCApplication.getInstance(), WECHAT_APP_ID, false);
            wxApi.registerApp(WECHAT_APP_ID);
        }
    }

    /**
     * When no key is stored, it becomes CipherUtil.digest of type prefix plus "_" plus openid; for
     * example, Xiaomi openid "123" digests "mi_123". Any non-Mi type, including the default -1,
     * gets "wx". The key is kept on the object, and a user with no openid returns whatever userKey
     * holds.
     */
    private static String getUserKey(AccountInfo user) {
        if (user != null) {
            if (TextUtils.isEmpty(user.userKey) && !TextUtils.isEmpty(user.openid)) {
                user.userKey = CipherUtil.digest((user.isMi() ? "mi" : "wx") + "_" + user.openid);
            }
            return user.userKey;
        }
        return "";
    }

    /**
     * 返回本地存着的帐户信息
     * @return 本地存着的帐户信息
     */
    private static <T> T loadStoredUser(Class<T> clazz) {
        try {
            String storedUser = com.evlerio.util.XiaomiAccountHelper.loadUserData(appContext);
            if (!TextUtils.isEmpty(storedUser)) {
                return JSON.parseObject(CipherUtil.decrypt(storedUser, cipherKey), clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serialises to JSON, encrypts and saves; exceptions are only printed, so a failed save leaves
     * the previous data in place.
     */
    private static <T> void saveToStorage(T value) {
        try {
            String jsonStr = JSON.toJSONString(value);
            String cipher = CipherUtil.encrypt(jsonStr, cipherKey);
            com.evlerio.util.XiaomiAccountHelper.saveUserData(appContext, cipher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing at all if init has not run; the user must be non-null because isMi is called on
     * it. The cache is set before the broadcast, so receivers that call getCurrentUser see the new
     * user.
     */
    public static void setCurrentUser(AccountInfo user) {
        if (appContext != null) {
            getUserKey(user);
            saveToStorage(user);
            // Only Xiaomi users have their openid saved as the account name; a WeChat login leaves
            // any earlier saved name as it was.
            if (user.isMi()) {
                com.evlerio.util.XiaomiAccountHelper.saveAccountName(appContext, user.openid);
            }
            currentUser = user;
            Analytics2.dispatch(new AccountEvent());
            notifyAccountChange();

            RemoteDataManager manager = RemoteDataManager.getInstance(XMRCApplication.getInstance());
            RemoteDataManager.DataCallback callback = new RemoteDataManager.DataCallback() {
                @Override
                public void onDataOnly(JSONObject result) {

                }

                @Override
                public void onData(HttpResult.ResultCode code, JSONObject result) {
                    // Only an OK result marks the info as uploaded; other codes are ignored.
                    if(code.equals(HttpResult.ResultCode.OK)) {
                        NetworkUtils2.onInfoUploaded(XMRCApplication.getInstance());
                    }
                }
            };

            // Runs an info upload on RemoteDataManager's executor each time a user is set.
            new RemoteDataManager.InfoUploadTask(manager.appContext, callback)
                    .executeOnExecutor(RemoteDataManager.executor);
        }
    }

    /**
     * Notifies the current listener once, then clears the reference so a second notify for the
     * same login is dropped.
     */
    private static void notifyFailure(int errorCode) {
        LoginListener l = (listenerRef == null) ? null : listenerRef.get();
        if (l != null) {
            l.onLoginFailed(errorCode);
            listenerRef.clear();
        }
    }

    /**
     * Public route for code outside this class to report a failed login as ERROR_AUTH_FAILED.
     */
    public static void notifyLoginFailed() {
        notifyFailure(LoginListener.ERROR_AUTH_FAILED);
    }

    /**
     * Also one-shot; it only passes the user on and does not call setCurrentUser.
     */
    private static void notifySuccess(AccountInfo user) {
        LoginListener l = (listenerRef == null) ? null : listenerRef.get();
        if (l != null) {
            l.onLoginSucceeded(user);
            listenerRef.clear();
        }
    }

    private static void notifyAccountChange() {
        LocalBroadcastManager
                .getInstance(appContext)
                .sendBroadcast(new Intent(ACCOUNT_CHANGE_ACTION));
    }

    /**
     * 帐户信息
     */
    public static class AccountInfo extends WXUserInfo {
        /**
         * Values of loginType; the default of -1 means neither, which isMi treats as false and
         * getTypeName as "".
         */
        public static final int TYPE_MI = 1;
        public static final int TYPE_WX = 2;

        public int loginType = -1;
        /**
         * Cached digest filled by getUserKey and saved with the rest of the user.
         */
        public String userKey = null;

        public final boolean isMi() {
            return loginType == TYPE_MI;
        }

        private void setTypeMi() {
            loginType = TYPE_MI;
        }

        private void setTypeWx() {
            loginType = TYPE_WX;
        }

        /**
         * Gives "mi", "wx" or "" for an unknown type.
         */
        public final String getTypeName() {
            return loginType == TYPE_MI ? "mi" : loginType == TYPE_WX ? "wx" : "";
        }
    }

    /**
     * 登录监听器
     */
    public interface LoginListener {
        /**
         * Codes passed to onLoginFailed: 1 when WeChat is missing, 2 for any auth or network
         * failure, and 3 when no Xiaomi user info was found.
         */
        public static final int ERROR_WECHAT_NOT_INSTALLED = 1;
        public static final int ERROR_AUTH_FAILED = 2;
        public static final int ERROR_USER_INFO_EMPTY = 3;

        public void onLoginSucceeded(AccountInfo user);

        public void onLoginFailed(int errorCode);
    }

    /**
     * 获取小米帐户信息的异步任务
     */
    private static final class LoadUserInfoTask
            extends AsyncTask<LoginListener, Void, XiaomiUserInfo> {
        /**
         * The task's own listener holder, separate from the outer weak listenerRef, so a login in
         * progress does not clear it.
         */
        private SoftReference<LoginListener> listenerRef;

        @Override
        protected XiaomiUserInfo doInBackground(LoginListener... params) {
            try {
                if (params != null && params.length > 0) {
                    // Set on the background thread and read in onPostExecute; AsyncTask runs those
                    // steps in order, so the value is visible there.
                    listenerRef = new SoftReference<LoginListener>(params[0]);
                }
                Account account = com.evlerio.util.XiaomiAccountHelper
                        .getXiaomiAccount(XMRCApplication.getInstance());
                // With no Xiaomi account on the device this returns null, which onPostExecute
                // reports as ERROR_USER_INFO_EMPTY.
                if (account != null) {
                    return com.evlerio.util.XiaomiAccountHelper.getUserInfo(
                            XMRCApplication.getInstance(), account.name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(XiaomiUserInfo userInfo) {
            LoginListener l = (listenerRef == null) ? null : listenerRef.get();
            if (userInfo != null) {
                AccountInfo user = new AccountInfo();
                user.setTypeMi();
                user.openid = userInfo.getUserId();
                user.nickname = userInfo.getNickName();
                user.headimgurl = userInfo.getAvatarAddress();

                // The user is stored, broadcast and uploaded before the listener hears of success.
                setCurrentUser(user);
                if (l != null) {
                    l.onLoginSucceeded(user);
                }
            } else if (l != null) {
                l.onLoginFailed(LoginListener.ERROR_USER_INFO_EMPTY);
            }
            // Cleared last, so refreshXiaomiUser can start another load once this one has ended.
            loadTask = null;
        }
    }
}
