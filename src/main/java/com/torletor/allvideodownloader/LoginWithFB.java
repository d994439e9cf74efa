/*
 * Hosts the Instagram web sign-up and login in a WebView and turns a finished login into a stored
 * session. Each link the page follows goes through overrideUrlLoading, which loads it, reads the
 * cookies for that URL and, once FBhelper.validateCookies accepts them, hands them to
 * InstaProcess, records the login and opens UserList. WebChrome swaps the page for a progress bar
 * while loading. startWebview must set fBhelper and its cookie manager before the first load, and
 * it does.
 */
package com.torletor.allvideodownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class LoginWithFB extends Activity {
    private WebView mWebview;
    private ProgressBar progressBar;
    String TAG = LoginWithFB.class.getSimpleName();
    /**
     * Built with the instance before onCreate runs. It only keeps the reference and touches the
     * views in callbacks, after initView has set them.
     */
    private WebChrome webChromeClient = new WebChrome(this);
    private FBhelper fBhelper;

    private void initView() {
        mWebview = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void startWebview() {
        this.fBhelper = App.getApp().getHelper();
        this.fBhelper.createCookieManager(this);
        this.mWebview.getSettings().setJavaScriptEnabled(true);
        this.mWebview.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setAcceptThirdPartyCookies exists from API 21. It is needed because login can pass
            // through Facebook pages, and third-party cookies are off by default from that level.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.mWebview, true);
            this.mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Password saving is turned off only on versions before JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.mWebview.getSettings().setSavePassword(false);
        }
        this.mWebview.setWebViewClient(new WebViewClass(this));
        this.mWebview.setWebChromeClient(this.webChromeClient);
        this.mWebview.loadUrl("https://www.instagram.com/accounts/signup/");
    }

    /**
     * initView must come first, because startWebview uses mWebview.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_fb);
        initView();
        startWebview();
    }

    protected void onDestroy() {
        ((ViewGroup) this.mWebview.getParent()).removeView(this.mWebview);
        this.mWebview.destroy();
        super.onDestroy();
    }

    private class WebChrome extends WebChromeClient {
        LoginWithFB authWithFacebookActivity = null;

        private WebChrome(LoginWithFB authWithFacebookActivity) {
            this.authWithFacebookActivity = authWithFacebookActivity;
        }

        /**
         * The page is hidden until it reports 100% progress, so only a fully loaded page is ever
         * shown.
         */
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            if (progress < 100) {
                this.authWithFacebookActivity.progressBar.setVisibility(View.VISIBLE);
                this.authWithFacebookActivity.mWebview.setVisibility(View.GONE);
                return;
            }
            this.authWithFacebookActivity.progressBar.setVisibility(View.GONE);
            this.authWithFacebookActivity.mWebview.setVisibility(View.VISIBLE);
        }
    }

    private class WebViewClass extends WebViewClient {
        LoginWithFB authWithFacebookActivity;

        private WebViewClass(LoginWithFB authWithFacebookActivity) {
            this.authWithFacebookActivity = authWithFacebookActivity;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        private boolean overrideUrlLoading(WebView view, String url) {
            if (url.contains("play.google.com/store/apps/details?id=com.instagram.android")) {
                Log.e(LoginWithFB.this.TAG, "first_if");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market: link opens the Play Store app instead of the web store page.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=com.instagram.android"));
                LoginWithFB.this.startActivity(intent);
                Log.e(LoginWithFB.this.TAG, "play.google.com/store/apps/details?id=com.instagram.android");
            } else if (url.contains("https://m.facebook.com/v2.2/dialog/oauth?channel")) {
                // The Facebook OAuth hop is turned into the Instagram login page: true keeps the
                // WebView from loading the OAuth page over it.
                view.loadUrl("https://www.instagram.com/accounts/login/");
                return true;
            } else {
                view.loadUrl(url);
                // Once the cookies pass, they are parsed into InstaProcess and loading stops, so
                // no further pages run in this screen.
                String cookies = CookieManager.getInstance().getCookie(url);
                if (this.authWithFacebookActivity.fBhelper.validateCookies(cookies)) {
                    InstaProcess.extractAndSetCookies(cookies, LoginWithFB.this);
                    view.stopLoading();
                    Log.e(LoginWithFB.this.TAG, "success");

                    // The same two strings that LoginActivity reads back to decide whether to skip
                    // the login.
                    Helper.setStringPreference(LoginWithFB.this,"true","value");
                    finish();
                    Intent intent = new Intent(this.authWithFacebookActivity.getApplicationContext(), UserList.class);
                    finish();
                    LoginWithFB.this.startActivity(intent);
                    LoginWithFB.this.overridePendingTransition( R.anim.trans_left_in, R.anim.trans_left_out );

                }
            }
            return true;
        }

        /**
         * Load errors are only logged; the WebView keeps showing whatever it has.
         */
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e(LoginWithFB.this.TAG, "onReceivedError");
        }

        @SuppressLint({"NewApi"})
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return overrideUrlLoading(view, request.getUrl().toString());
        }

        @Deprecated
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return overrideUrlLoading(view, url);
        }
    }
}
