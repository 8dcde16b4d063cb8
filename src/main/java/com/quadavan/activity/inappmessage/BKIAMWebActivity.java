/*
 * Plain full-screen WebView screen, which InAppMessageActionHandler opens for redirect actions 1
 * and 3. It reads the URL from intent extras, loads it with JavaScript enabled and keeps every
 * followed link inside the same WebView. The page is stopped on pause and replaced by a blank page
 * on destroy.
 */
package com.quadavan.activity.inappmessage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BKIAMWebActivity extends Activity {

    private String url = "";
    private int redirectAction = 0;
    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initWebView();
        // The WebView is created in code and used as the whole content view, so it must be built
        // before this call.
        setContentView(webView);
        noOp();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // Values are read only when the "from" key exists; InAppMessageActionHandler.openInWebView
        // sets it.
        if (extras != null && extras.containsKey("from")) {
            url = extras.getString("url");
            redirectAction = extras.getInt("redirectAction");
        }
    }

    private void initWebView() {
        webView = new WebView(this);
        webView.setWebViewClient(new IamWebPageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.stopLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.loadUrl("about:blank");
    }

    private void noOp() {
    }

    private class IamWebPageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this view and returns true, so no outside browser is opened.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
