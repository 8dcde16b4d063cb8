/*
 * Full-screen browser screen with back, forward and reload buttons over a WebView. It reads a URL
 * from the intent, loads it with JavaScript enabled, keeps link navigation inside the WebView and
 * shows a progress bar while pages load. Links starting with "bksdk" are treated as commands: a
 * "closed=true" query value finishes the activity.
 */
package com.quadavan.activity.customactivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quadavan.R;
import com.quadavan.utils.BKUtilLogger;

public class BKCustomWebActivity extends Activity {

    private ProgressBar progressBar = null;
    private WebView webView = null;
    /**
     * Empty by default; readIntentExtras replaces it only when the "from" extra is present.
     */
    private String url = "";
    private int redirectAction = 0;
    /**
     * One listener serves all three buttons and dispatches on the view id. Back and forward do
     * nothing when there is no history in that direction.
     */
    private final View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.webPrevIv) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            } else if (viewId == R.id.webNextIv) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            } else if (viewId == R.id.webReloadIv) {
                webView.reload();
            }
        }

    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, because findViewById searches it. Extras
        // are read first so url is filled before loadUrl.
        setContentView(R.layout.custom_web_view);
        readIntentExtras();
        initViews();
        noOp();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // Both values are read only when a "from" key exists, whatever its value. getString
        // returns null if "url" is absent.
        if (extras != null && extras.containsKey("from")) {
            url = extras.getString("url");
            redirectAction = extras.getInt("redirectAction");
        }
    }

    private void initViews() {
        ImageView prevImg = (ImageView) findViewById(R.id.webPrevIv);
        ImageView nextImg = (ImageView) findViewById(R.id.webNextIv);
        ImageView reloadImg = (ImageView) findViewById(R.id.webReloadIv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new CustomWebPageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        bindNavigationClicks(prevImg, nextImg, reloadImg);
    }

    @Override protected void onPause() {
        super.onPause();
        // Stops any page load in progress when the screen leaves the foreground.
        webView.stopLoading();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Replaces the current page with a blank one as the activity is destroyed.
        webView.loadUrl("about:blank");
    }

    private void noOp() {
    }

    private void bindNavigationClicks(View prevImg, View nextImg, View reloadImg) {
        prevImg.setOnClickListener(navClickListener);
        nextImg.setOnClickListener(navClickListener);
        reloadImg.setOnClickListener(navClickListener);

    }

    private class CustomWebPageClient extends WebViewClient {

        /**
         * Returning true tells the WebView the URL was handled here. Ordinary links are loaded
         * into the same view, and command links are never loaded as pages.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // "bksdk" URLs are commands for the SDK, not pages to load
            if (url.startsWith("bksdk")) {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                sanitizer.parseUrl(url);
                BKUtilLogger.showDebugLog("bk_test", "url:" + sanitizer);
                if ("true".equals(sanitizer.getValue("closed"))) {
                    BKCustomWebActivity.this.finish();
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown on each page start and hidden when that page finishes, including pages reached
            // through links.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
