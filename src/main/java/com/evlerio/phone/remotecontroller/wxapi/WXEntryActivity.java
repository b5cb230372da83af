/*
 * Runs the app's sign-in screen, which offers a local account or WeChat, and is also the activity
 * the WeChat SDK delivers its results to. onCreate and onNewIntent pass each intent to the SDK,
 * which calls back onReq or onResp. onResume chooses which view group to show, depending on
 * whether a local account is already on the device. Profiles are fetched on background tasks that
 * hold the activity weakly and call back on the main thread. On leaving, finish() answers any
 * response object carried by the launching intent, choosing success or failure from
 * loginSucceeded.
 */
package com.evlerio.phone.remotecontroller.wxapi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.xiaomi.accountsdk.account.data.XiaomiUserInfo;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.AnalyticsHub;
import com.xiaomi.mitv.phone.remotecontroller.user.MiResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WXEntryActivity extends LoadingActivity
        implements View.OnClickListener, IWXAPIEventHandler {
    private static final int REQUEST_CODE_SECONDARY = 8001;

    public static final int REQUEST_CODE_PRIMARY = 9001;

    private static final String TAG = "WXEntryActivity";

    public static final String EXTRA_SRC = "src";

    /**
     * finish() reads this to choose the reply it sends. loginWithUserInfo and WechatLoginListener
     * set it, which is why it is package-private.
     */
    boolean loginSucceeded = false;

    /**
     * Callback for the local-account sign-in that startMiLogin starts. It is created in onCreate,
     * so it is null before then.
     */
    private AccountHelper.LoginListener loginListener;
    /** The WeChat sign-in's listener, kept while the screen lives: AccountHelper holds it weakly. */
    private AccountHelper.LoginListener wechatLoginListener;

    /**
     * Group for a signed-in local account, with portrait, name, id and the confirm, WeChat and
     * switch buttons. switchLoginGroup makes this group or newGroup visible and hides the other.
     */
    private View miGroup;

    private ImageView userPortrait;

    private TextView userNameText;

    private TextView userIdText;

    /**
     * Holds the last value given to showUserInfo, which may be null. If confirm is tapped before
     * AccountInfoLoadTask delivers, this is still null and loginWithUserInfo takes its failure
     * branch.
     */
    private XiaomiUserInfo userInfo;

    private View newGroup;

    /**
     * Comes from the "accountType" extra and is 0 when that extra is absent. A value of 1 hides
     * the WeChat options and makes onResume start a local-account sign-in when no account exists.
     */
    private int accountType;

    /**
     * Allows that automatic sign-in only once per activity instance, so a later onResume shows the
     * choice group instead of starting sign-in again.
     */
    private boolean autoLoginAttempted = false;

    public static final String CERTIFICATE_PEM = "-----BEGIN CERTIFICATE-----\n" +
            "MIIH1TCCBr2gAwIBAgIQZIcaiYaDi0GbI2dNKR+R6jANBgkqhkiG9w0BAQsFADBE\n" +
            "MQswCQYDVQQGEwJVUzEWMBQGA1UEChMNR2VvVHJ1c3QgSW5jLjEdMBsGA1UEAxMU\n" +
            "R2VvVHJ1c3QgU1NMIENBIC0gRzMwHhcNMTYxMDMxMDAwMDAwWhcNMTgwMTI5MjM1\n" +
            "OTU5WjCBmTELMAkGA1UEBhMCQ04xEjAQBgNVBAgMCUd1YW5nZG9uZzERMA8GA1UE\n" +
            "BwwIU2hlbnpoZW4xOjA4BgNVBAoMMVNoZW56aGVuIFRlbmNlbnQgQ29tcHV0ZXIg\n" +
            "U3lzdGVtcyBDb21wYW55IExpbWl0ZWQxDDAKBgNVBAsMA1ImRDEZMBcGA1UEAwwQ\n" +
            "bXAud2VpeGluLnFxLmNvbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEB\n" +
            "ALd1nYQYd6ajaLqD/7OiCfhoOXsqU0BNg9f4jOqHgwbRyUisI2p7tk+tdmpNJgJ9\n" +
            "GoIfLKFiW53FC7hBS2AeS6eCESk5gtpMUuiinPfb8TRVlT7nGjNPT2rui1tS7wub\n" +
            "MmPIJl/Y0Wr7b8l4tSdhWSpdQWKRj9eC9L/h+mz59URj+DsUcCpxXpkUxpFVq5Py\n" +
            "6/mC16aRFE1Jzwa+/iJoeuPdTGLBPFXzZR68uJVeuisv8N0jCR6YWTmbIG4GP/2u\n" +
            "cq8QeRcX+9+kC12mAGvGOQZVDoFjv+8f0UG3GjQjoM5U9fh8/LIjUVORljzIS4GM\n" +
            "1ahZvHQ13dvOqyQetfYefp0CAwEAAaOCBGswggRnMIIBYAYDVR0RBIIBVzCCAVOC\n" +
            "EXNlcnZpY2V3ZWNoYXQuY29tghhkZXZlbG9wZXJzLndlaXhpbi5xcS5jb22CFXN6\n" +
            "Lm9wZW4ud2VpeGluLnFxLmNvbYISb3Blbi53ZWl4aW4ucXEuY29tgg9hLndlaXhp\n" +
            "bi5xcS5jb22CE21wLndlaXhpbmJyaWRnZS5jb22CEmdhbWUud2VpeGluLnFxLmNv\n" +
            "bYIRYXBpLndlaXhpbi5xcS5jb22CE3N6Lm1wLndlaXhpbi5xcS5jb22CFWhrLm9w\n" +
            "ZW4ud2VpeGluLnFxLmNvbYIUc3ouYXBpLndlaXhpbi5xcS5jb22CFHNoLmFwaS53\n" +
            "ZWl4aW4ucXEuY29tghdsb25nLm9wZW4ud2VpeGluLnFxLmNvbYITaGsubXAud2Vp\n" +
            "eGluLnFxLmNvbYIUaGsuYXBpLndlaXhpbi5xcS5jb22CEG1wLndlaXhpbi5xcS5j\n" +
            "b20wCQYDVR0TBAIwADAOBgNVHQ8BAf8EBAMCBaAwKwYDVR0fBCQwIjAgoB6gHIYa\n" +
            "aHR0cDovL2duLnN5bWNiLmNvbS9nbi5jcmwwgZ0GA1UdIASBlTCBkjCBjwYGZ4EM\n" +
            "AQICMIGEMD8GCCsGAQUFBwIBFjNodHRwczovL3d3dy5nZW90cnVzdC5jb20vcmVz\n" +
            "b3VyY2VzL3JlcG9zaXRvcnkvbGVnYWwwQQYIKwYBBQUHAgIwNQwzaHR0cHM6Ly93\n" +
            "d3cuZ2VvdHJ1c3QuY29tL3Jlc291cmNlcy9yZXBvc2l0b3J5L2xlZ2FsMB0GA1Ud\n" +
            "JQQWMBQGCCsGAQUFBwMBBggrBgEFBQcDAjAfBgNVHSMEGDAWgBTSb/eW9IU/cjww\n" +
            "fSPahXibo3xafDBXBggrBgEFBQcBAQRLMEkwHwYIKwYBBQUHMAGGE2h0dHA6Ly9n\n" +
            "bi5zeW1jZC5jb20wJgYIKwYBBQUHMAKGGmh0dHA6Ly9nbi5zeW1jYi5jb20vZ24u\n" +
            "Y3J0MIIBfgYKKwYBBAHWeQIEAgSCAW4EggFqAWgAdgDd6x0reg1PpiCLga2BaHB+\n" +
            "Lo6dAdVciI09EcTNtuy+zAAAAVgZBOhlAAAEAwBHMEUCIQCXWoj78UmmqJHw3guM\n" +
            "z3mipEac+SHwHP/S0andTqEavwIgGdJBhnu9mm5s62B3ob4/9DesVHxyS9mctMg8\n" +
            "ov8e7eMAdgBo9pj4H2SCvjqM7rkoHUz8cVFdZ5PURNEKZ6y7T0/7xAAAAVgZBOiU\n" +
            "AAAEAwBHMEUCIEzRHSayvRrKzsBmkA4lFzkfo0vh6t8zorrqQHc2Ep+EAiEA9WLD\n" +
            "uBcuLgAZEGOhjDHDBKDt01PQKd2FySofOLKoZFIAdgDuS723dc5guuFCaR+r4Z5m\n" +
            "ow9+X7By2IMAxHuJeqj9ywAAAVgZBOivAAAEAwBHMEUCIQD0kgR7yzJhsHnKsW/4\n" +
            "yomn3B3NTr5a3sNXLHBvjdARCwIgXVJrNf1GMQDErDAqZKx4M1A6Ek/dy9mWw1rN\n" +
            "sV3TKT0wDQYJKoZIhvcNAQELBQADggEBAAToQjfZL92lO5koIbNTOWJbQIKgMtLJ\n" +
            "/exHNu1TiAQYvu6bBfzg5Cgoe4t1W2CTtP7Xe61v2VK8FTw/ZyrNv/tNbP0E60Jk\n" +
            "AEY/ttcLwzlunApc4qRYrnep0W7xvX4lnLwVJR8RoIjK1LpEVLhdHMm64t8bEJQD\n" +
            "KUOekv5bqd9aP+BmfmiYjGc3vKdkqitOHgF7ytzLvk0ytvSAepW7xIX88lK2eSui\n" +
            "cJ1lRW737fN1USfaZrLX3NgnA+w+Ll90s2Qubs/MQjoUnrzrnCSNkBP0I2NFFc08\n" +
            "65OWPEUuYdOMv3pWNL0PL08rnksNLxko8+TNRjiD0kSeIPigy29KgA8=\n" +
            "-----END CERTIFICATE-----";

    /**
     * loginListener must exist before anything can call startMiLogin. The views are built before
     * the intent goes to the SDK, because handleIntent may call onResp, and the listeners reached
     * from there touch this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.loginListener = new AccountHelper.LoginListener() {
            @Override
            public void onLoginFailed(int errorCode) {
                // Error code 4 gets no toast; every other code shows the generic failure message
                // before the failure is counted and tracked.
                if (4 != errorCode) {
                    Toast.makeText(WXEntryActivity.this, R.string.login_failed_tips,
                            Toast.LENGTH_SHORT).show();
                }
                AnalyticsHub.counters.loginMiLocalFailCount++;
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "login_mi_local_fail");
                Analytics2.trackEvent("user", "account", map);
                // reject event
                closeIfResponsePresent();
            }

            @Override
            public void onLoginSucceeded(AccountHelper.AccountInfo user) {
                // Success carries only an openid. The screen closes later, in loginWithUserInfo,
                // after UserInfoLoadTask has fetched the profile for that id.
                loadUserInfo(user.openid);
                AnalyticsHub.counters.loginMiLocalCount++;
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "login_mi_local");
                Analytics2.trackEvent("user", "account", map);
            }
        };


        initViews();
        // This must run before wxApi is used on the next line.
        AccountHelper.initWeChatApi();
        //注册时传入的WXEntryActivity必须包含我们需要的回调方法
        AccountHelper.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onLoadingClick() {

    }

    @Override
    public void onLoadFailClick() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is needed so that later getIntent() calls, in closeIfResponsePresent and the
        // result methods, read this new intent rather than the one the activity was first started
        // with.
        super.onNewIntent(intent);
        setIntent(intent);
        AccountHelper.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not acted on; only their type is read.
        req.getType();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only OK, user-cancel and auth-denied codes are handled. For an auth response, OK passes
        // the code to AccountHelper and cancel or denial calls notifyLoginFailed. Any other
        // response with these codes just closes the screen.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (resp instanceof SendAuth.Resp) {
                    // This branch does not finish the activity itself.
                    SendAuth.Resp respX = (SendAuth.Resp) resp;
                    //这里的code就是用户允许后从微信端发送过来的临时授权票据
                    AccountHelper.fetchWeChatAccessToken(respX.code);
                } else {
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (resp instanceof SendAuth.Resp) {
                    AccountHelper.notifyLoginFailed();
                } else {
                    finish();
                }
                break;
            // Any other error code is ignored and the screen stays as it is.
            default:
                break;
        }
    }


    /**
     * Each button is looked up inside miGroup or newGroup, so activity_login must contain every id
     * used here. If one is missing, findViewById returns null and the setOnClickListener call
     * throws. The btn_login id comes from another library's R class.
     */
    private void initViews() {
        setContentView(R.layout.activity_login);
        setTitle(R.string.login);
        miGroup = findViewById(R.id.mi_group);
        userPortrait = miGroup.findViewById(R.id.user_portrait);
        userPortrait.setOnClickListener(this);
        userNameText = miGroup.findViewById(R.id.user_name);
        userIdText = miGroup.findViewById(R.id.user_id);
        miGroup.findViewById(R.id.btn_wechat).setOnClickListener(this);
        miGroup.findViewById(com.xiaomi.mishopsdk.R.id.btn_login).setOnClickListener(this);
        miGroup.findViewById(R.id.switch_login).setOnClickListener(this);

        newGroup = findViewById(R.id.new_group);
        newGroup.findViewById(R.id.btn_mi).setOnClickListener(this);
        newGroup.findViewById(R.id.btn_wechat2).setOnClickListener(this);

        Intent intent = getIntent();
        accountType = intent.getIntExtra("accountType", 0);
        // accountType 1 hides every WeChat entry. btn_wechat keeps its space because it is
        // INVISIBLE, while btn_wechat2 is removed from the layout because it is GONE.
        if (accountType == 1) {
            findViewById(R.id.other_title_group).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_wechat).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_wechat2).setVisibility(View.GONE);
        }

        // The null checks let this region rule run even on layouts that lack these two views.
        if (AppConfig.isMainlandChinaRegion() == false) {
            View titleGroup = findViewById(R.id.other_title_group);
            View wxLoginBtn = findViewById(R.id.btn_wechat);
            if (titleGroup != null) {
                titleGroup.setVisibility(View.INVISIBLE);
            }

            if (wxLoginBtn != null) {
                wxLoginBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        // This runs on every return to the screen, including after the local-account sign-in UI
        // closes, so the visible group always follows the current account state.
        super.onResume();
        // Hides the loading view that startWechatLogin shows, each time the screen resumes.
        hideBottomLoading();
        Account account = com.evlerio.util.XiaomiAccountHelper.getXiaomiAccount(XMRCApplication.getInstance());
        if (account != null) {
            // local account login, show account contents
            new AccountInfoLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The account group shows at once, before its labels are filled. showUserInfo fills
            // them when AccountInfoLoadTask finishes.
            switchLoginGroup(true);
        } else if (accountType == 1 && !autoLoginAttempted) {
            autoLoginAttempted = true;
            startMiLogin();
        } else {
            switchLoginGroup(false);
        }
    }

    /**
     * With null info, the labels keep their earlier text and a failure toast appears. coverUri
     * stays null, and the default portrait is both the placeholder and the error image, so a
     * missing or failing avatar shows that picture.
     */
    private void showUserInfo(XiaomiUserInfo info) {
        userInfo = info;
        String coverUri = null;
        if (info != null) {
            coverUri = info.getAvatarAddress();
            userNameText.setText(info.getNickName());
            userIdText.setText(info.getUserId());
        } else {
            Toast.makeText(this, R.string.login_failed_tips, Toast.LENGTH_SHORT).show();
        }
        ImageConfig.Builder config = ImageLoader.request(this)
                .load(coverUri);
        config.placeholderRes = R.drawable.pic_login_person;
        config.errorRes = R.drawable.pic_login_person;
        config.into(userPortrait);
    }

    /**
     * Fetches the profile for the given id off the main thread. loginWithUserInfo then receives it
     * and completes or fails the login.
     */
    private void loadUserInfo(String userId) {
        new UserInfoLoadTask(this, userId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void switchLoginGroup(boolean showUserInfo) {
        if (showUserInfo) {
            miGroup.setVisibility(View.VISIBLE);
            newGroup.setVisibility(View.INVISIBLE);
        } else {
            miGroup.setVisibility(View.INVISIBLE);
            newGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the same choice as onResume but does not hide the loading view first.
     */
    private void checkLoginState() {
        Context context = XMRCApplication.getInstance();
        Account account = com.evlerio.util.XiaomiAccountHelper.getXiaomiAccount(context);
        if (account != null) {
            // local account login, show account contents
            new AccountInfoLoadTask(this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            switchLoginGroup(true);
        } else if (accountType == 1 && !autoLoginAttempted) {
            autoLoginAttempted = true;
            startMiLogin();
        } else {
            switchLoginGroup(false);
        }
    }

    /**
     * Turns a fetched profile into the app's current user and finishes with success. Null means
     * the fetch gave nothing, so a toast appears and the screen closes only if a caller is waiting
     * for a response.
     */
    private void loginWithUserInfo(XiaomiUserInfo userInfo) {
        if (userInfo != null) {
            AccountHelper.AccountInfo user = new AccountHelper.AccountInfo();
            // loginType 1 marks a local-account login. WeChat users come from AccountHelper
            // instead.
            user.loginType = 1;
            user.openid = userInfo.getUserId();
            user.nickname = userInfo.getNickName();
            user.headimgurl = userInfo.getAvatarAddress();
            AccountHelper.setCurrentUser(user);
            // success event
            loginSucceeded = true;
            // finish() reads loginSucceeded, so the flag above must be set before this call.
            finish();
        } else {
            Toast.makeText(this, R.string.login_failed_tips, Toast.LENGTH_SHORT).show();
            closeIfResponsePresent();
        }
    }

    private void startMiLogin() {
        AccountHelper.loginXiaomi(this, loginListener);
    }

    /**
     * Completes the login with the profile shown in miGroup, the one showUserInfo last stored.
     */
    private void confirmLogin() {
        loginWithUserInfo(userInfo);
        Analytics2.resetStats().getSearchCount();
    }

    /**
     * Sends KEY_BOOLEAN_RESULT true to the response passed under KEY_ACCOUNT_MANAGER_RESPONSE in
     * the current intent. If that extra is absent, nothing is sent.
     */
    private void returnSuccessResult() {
        MiResponse response = null;
        if (getIntent() != null) {
            response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_MANAGER_RESPONSE);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        if (response != null) {
            response.sendResult(bundle);
        }
    }

    /**
     * Mirrors returnSuccessResult with false. It runs on every finish() without success, including
     * a back press, because Activity's default back handling calls finish().
     */
    private void returnFailureResult() {
        MiResponse response = null;
        if (getIntent() != null) {
            response = getIntent().getParcelableExtra(
                    AccountManager.KEY_ACCOUNT_MANAGER_RESPONSE);
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        if (response != null) {
            Log.e("login", "call failed  response");
            response.sendResult(bundle);
        }
    }

    /**
     * Every exit through finish() replies to the caller's response, if there is one. The reply
     * depends on loginSucceeded at the moment of the call.
     */
    @Override
    public void finish() {
        super.finish();
        if (loginSucceeded) {
            returnSuccessResult();
        } else {
            returnFailureResult();
        }
    }

    /**
     * After a failure, this closes the screen only when the launch intent carries a response to
     * answer. Otherwise the screen stays open so the user can try another way to sign in. It is
     * package-private so that WechatLoginListener can call it.
     */
    final void closeIfResponsePresent() {
        if (getIntent() != null) {
            MiResponse response = getIntent().getParcelableExtra(
                    AccountManager.KEY_ACCOUNT_MANAGER_RESPONSE);
            if (response != null) {
                finish();
            }
        }
    }

    private void startWechatLogin() {
        // The loading view stays up until onResume or the WeChat listener hides it.
        showBottomLoading(R.string.logining);
        // Each tap creates a new listener that replaces the previous one in the field, so only the
        // latest listener keeps a strong reference from here.
        AccountHelper.loginWeChat(wechatLoginListener = new WechatLoginListener(this));
    }

    @Override
    public void onClick(View view) {
        // btn_login confirms the account already shown. switch_login and btn_mi both start a fresh
        // local-account sign-in. The two WeChat buttons act the same. Any other id is ignored.
        switch (view.getId()) {
            case R.id.btn_wechat:
            case R.id.btn_wechat2:
                startWechatLogin();
                break;
            case com.xiaomi.mishopsdk.R.id.btn_login:
                confirmLogin();
                break;
            case R.id.switch_login:
                startMiLogin();
                break;
            case R.id.btn_mi:
                startMiLogin();
                break;

        }
    }

    /**
     * Loads the profile for one user id in the background and passes it to loginWithUserInfo. The
     * weak reference lets the activity be collected, and an activity that is collected or
     * finishing gets no callback.
     */
    private static final class UserInfoLoadTask extends
            AsyncTask<Void, Void, XiaomiUserInfo> {
        WeakReference<WXEntryActivity> mRef;

        private String userId;

        public UserInfoLoadTask(WXEntryActivity context, String userId) {
            this.userId = userId;
            this.mRef = new WeakReference<>(context);
        }

        @Override
        protected XiaomiUserInfo doInBackground(Void... params) {
            // Runs on a pool thread and may return null, which loginWithUserInfo treats as
            // failure.
            return com.evlerio.util.XiaomiAccountHelper.getUserInfo(XMRCApplication.getInstance(), this.userId);
        }

        @Override
        protected void onPostExecute(XiaomiUserInfo result) {
            if (mRef != null && mRef.get() != null && !mRef.get().isFinishing()) {
                mRef.get().loginWithUserInfo(result);
            }
        }

    }

    /**
     * Looks up the current local account again on the worker thread, so an account removed since
     * onResume yields null. The result only fills the display through showUserInfo and does not
     * log the user in.
     */
    private static final class AccountInfoLoadTask extends
            AsyncTask<Void, Void, XiaomiUserInfo> {

        WeakReference<WXEntryActivity> mRef;

        public AccountInfoLoadTask(WXEntryActivity context) {
            this.mRef = new WeakReference<>(context);
        }

        @Override
        protected XiaomiUserInfo doInBackground(Void... params) {
            Context context = XMRCApplication.getInstance();
            Account account = com.evlerio.util.XiaomiAccountHelper.getXiaomiAccount(context);
            // account.name serves as the user id for the profile lookup.
            return (account != null) ? com.evlerio.util.XiaomiAccountHelper.getUserInfo(context, account.name) : null;
        }

        @Override
        protected void onPostExecute(XiaomiUserInfo result) {
            // The same guard as in UserInfoLoadTask: the result is dropped when the activity is
            // gone or finishing.
            if (mRef != null && mRef.get() != null && !mRef.get().isFinishing()) {
                mRef.get().showUserInfo(result);
            }
        }

    }
}
