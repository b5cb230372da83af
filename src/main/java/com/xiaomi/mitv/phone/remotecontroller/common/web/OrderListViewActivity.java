/*
 * Activity that shows an order-list web page in a WebView behind a loading indicator. onCreate
 * starts the load last, with the WebView invisible. When a page finishes, the client waits 200 ms
 * and injects script that hides the page's header and footer divs. It then reveals the WebView and
 * hides both loading indicators. If the page asks for an account login, the client requests a
 * web-login token for the first device account of that type and loads the returned string in the
 * WebView.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.web;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.io.IOException;

public class OrderListViewActivity extends LoadingActivity {


    private WebView mWebView;


    private String TAG = OrderListViewActivity.class.getSimpleName();


    private ProgressBar mWebLoading;


    private final static String URL = "https://m.mi.com/#/order/list";

    @Override
    public void onBackPressed() {
        // The system back key walks web history first and finishes the activity only when there is
        // no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // The action bar back control closes the activity directly instead of walking web history.
        setActionBarBackListener(view -> finish());

        setTitle(R.string.my_order);

        mWebView = findViewById(com.xiaomi.mishopsdk.R.id.web_view);

        mWebLoading = findViewById(R.id.web_loading);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDatabaseEnabled(true);

        // Before KitKat the database path must be set explicitly for database storage; later
        // platform versions ignore it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSettings.setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/databases/");
        }


        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setBlockNetworkImage(false);

        // A wide viewport plus overview mode lays the page out at its declared viewport width and
        // zooms out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        // Fixing text zoom at 100 stops the system font-size setting from scaling the page text.
        webSettings.setTextZoom(100);
        // The suffix is appended to the default user agent, so the platform part of the string is
        // kept.
        String ua = webSettings.getUserAgentString() + " " + "XiaoMi/MiuiBrowser/4.3";
        webSettings.setUserAgentString(ua);


        mWebView.setWebViewClient(new WebViewClient() {

            private void toast(String message) {
                Toast.makeText(OrderListViewActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // A null URL skips the reveal, leaving the WebView hidden and the loading views
                // shown.
                if (url != null) {
                    // hide the page header and footer, then show the page
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The three loads run in order on the same page. The first two only
                            // define helper functions, and the third calls hideOther, which hides
                            // the first div whose class is exactly footer and the first whose
                            // class is exactly header.
                            view.loadUrl("javascript:function getClass(parent,sClass) { var aEle=parent.getElementsByTagName('div'); var aResult=[]; var i=0; for(i<0;i<aEle.length;i++) { if(aEle[i].className==sClass) { aResult.push(aEle[i]); } }; return aResult; } ");
                            view.loadUrl("javascript:function hideOther() {getClass(document,'footer')[0].style.display='none';getClass(document,'header')[0].style.display='none';}");
                            view.loadUrl("javascript:hideOther();");
                            // The reveal comes after the script, so the user sees the page with
                            // its header and footer already hidden. Every finished page, including
                            // redirects, runs this block again.
                            if (mWebView.getVisibility() != View.VISIBLE) {
                                mWebView.setVisibility(View.VISIBLE);
                            }
                            mWebLoading.setVisibility(View.INVISIBLE);
                            hideLoading();
                        }
                    }, 200);

                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                // Only login requests for this realm are handled; any other realm is ignored.
                if ("com.xiaomi".equals(realm)) {
                    MiAccountManager accountManager = MiAccountManager.get(OrderListViewActivity.this);
                    Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
                    // With no account of that type, no token is requested.
                    if (accounts.length != 0) {
                        // 使用第一个账号获取登录 token
                        Account account1 = accounts[0];
                        // The token type is a fixed prefix followed by the args string supplied by
                        // the page's login request.
                        accountManager.getAuthToken(account1, "weblogin:" + args, null, OrderListViewActivity.this, new AccountManagerCallback<Bundle>() {

                            @Override
                            public void run(AccountManagerFuture<Bundle> future) {
                                String authToken = null;
                                try {
                                    // getResult waits for the request to complete. Cancellation,
                                    // I/O and authenticator failures leave authToken null, so
                                    // nothing is loaded.
                                    authToken = future.getResult().getString("authtoken");


                                } catch (OperationCanceledException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (AuthenticatorException e) {
                                    e.printStackTrace();
                                }
                                if (authToken != null) {
                                    // The token string itself is loaded as a URL in the WebView.
                                    mWebView.loadUrl(authToken);
                                }
                            }

                        }, null);

                    }
                }
            }
        });

        // The loading view is shown and the WebView hidden before the first load, and
        // onPageFinished later reverses both.
        showLoading();
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.clearHistory();
        mWebView.loadUrl(URL);
    }

    /**
     * Left empty, so tapping the failed state does nothing here.
     */
    @Override
    public void onLoadFailClick() {

    }

    /**
     * Left empty, so tapping the loading state does nothing here.
     */
    @Override
    public void onLoadingClick() {

    }
}
