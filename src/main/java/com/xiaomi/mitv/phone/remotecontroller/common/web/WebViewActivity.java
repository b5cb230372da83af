/*
 * Loads the URL from the launching intent's web_url extra into a JavaScript-enabled WebView, and
 * takes the activity title from web_title when that extra is present. Each link the page navigates
 * to is loaded by this same WebView.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlerio.flvuk.remotecontroller.R;

/**
 * Shows the page given by the "web_url" intent extra (titled by "web_title"), with JavaScript enabled.
 */
public class WebViewActivity extends Activity {

    public static final String URL_KEY = "web_url";
    public static final String TITLE_KEY = "web_title";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a WebView with id webview, because initWebView looks it up right
        // after this call.
        setContentView(R.layout.activity_webview_df);
        
        initWebView();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Loading the clicked URL here and returning true keeps every navigation inside
            	// this WebView.
            	view.loadUrl(url);
                return true;
            }
        });

        Intent intent = getIntent();
        String url = intent.getStringExtra(URL_KEY);
        // The title changes only when the extra is present; otherwise the activity keeps its
        // default title.
        if (intent.getStringExtra(TITLE_KEY) != null) {
            setTitle(intent.getStringExtra(TITLE_KEY));
        }
        Log.e("WebViewActivity", " URL: " + url);
        webView.loadUrl(url);
    }
}
