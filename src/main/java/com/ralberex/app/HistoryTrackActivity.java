/*
 * Shows a web page whose address arrives in the "Bundle" intent extra inside a WebView, with back,
 * forward and close buttons; a navigation button is dimmed when the WebView has no history in its
 * direction. onCreate binds the views and listeners, reads the extra, and then loadUrl configures
 * the WebView, starts the load and installs the page and chrome clients. The WebViewClient
 * refreshes button alpha as pages start and finish and closes the progress dialog. The
 * ChromeClient swaps the WebView for a container while a page shows a custom view, sharing
 * mCustomView and customViewCallback with onHideCustomView and onStop.
 */
package com.ralberex.app;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralberex.BaseActivity;
import com.ralberex.R;
import com.ralberex.utils.LogUtils;

public class HistoryTrackActivity extends BaseActivity {

	private WebView webview;
	private View mCustomView;
	private ImageView back, forward, cancel;
	private String selectedUrl;
	private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private ChromeClient mChromeClient;


	/**
	 * One listener serves all three buttons and dispatches on view id; the cancel button simply
	 * finishes the activity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				toggleBack();
				break;
			case R.id.forward:
				toggleForward();
				break;
			case R.id.cancel:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historytrack);
		initViews();
		initListeners();
		getBundleData();
		loadUrl();
	}

	private void initViews() {
        webview = (WebView) findViewById(R.id.custom_webview);
		back = (ImageView) findViewById(R.id.back);
		forward = (ImageView) findViewById(R.id.forward);
		cancel = (ImageView) findViewById(R.id.cancel);
        customViewContainer = (FrameLayout) findViewById(R.id.customViewContainer);
	}

	private void initListeners() {
		back.setOnClickListener(clickListener);
		forward.setOnClickListener(clickListener);
		cancel.setOnClickListener(clickListener);
	}

	private void getBundleData() {
		// The home-screen pager adapter starts this activity with the address under this same
		// "Bundle" key, so both sides must change together.
		selectedUrl = getIntent().getStringExtra("Bundle");
		LogUtils.infoMsg("selectedUrl "+selectedUrl);
	}

	private void loadUrl() {
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// Turn app cache off
		WebSettings webSettings = webview.getSettings();
		webSettings.setAppCacheEnabled(false);
		webSettings.setJavaScriptEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		if (!selectedUrl.startsWith("http")) {
			selectedUrl = "http://" + selectedUrl;
		}
		webview.loadUrl(selectedUrl);
		webview.setWebViewClient(webViewClient);
        mChromeClient = new ChromeClient();
        webview.setWebChromeClient(mChromeClient);
		// At this point no page has finished, so both buttons usually start at 0.3 alpha.
		showProgressDialog();
		toggleAlpha();
	}

	/**
	 * Sets alpha to 1 when the WebView can move in that direction and 0.3 otherwise; page start
	 * and finish both call it so the buttons follow history changes.
	 */
	public void toggleAlpha() {
		LogUtils.infoMsg("toggle alpha called " + webview.canGoBack()+"   " + webview.canGoForward());
		if (webview.canGoBack()) {
			back.setAlpha((float) 1);
		} else {
			back.setAlpha((float) 0.3);
		}
		if (webview.canGoForward()) {
			forward.setAlpha((float) 1);
		} else {
			forward.setAlpha((float) 0.3);
		}
	}

	/**
	 * The buttons stay clickable while dimmed; alpha is only a visual cue.
	 */
	public void toggleForward() {
		webview.goForward();
	}

	public void toggleBack() {
		webview.goBack();
	}

	/**
	 * WebViewClient implementation
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Closes the dialog opened in loadUrl; onReceivedError below does the same, so a
			// failed load does not leave it showing.
			dismissProgressDialog();
			toggleAlpha();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			toggleAlpha();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			dismissProgressDialog();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The handler and error are passed to showSSLAlert, which decides whether the load
			// continues.
			showSSLAlert(handler, error);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		if (webview != null)
			webview.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webview != null)
			webview.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webview != null) {
			// History is cleared before the WebView is destroyed, after the activity's own
			// teardown.
			webview.clearHistory();
			webview.destroy();
		}
	}

    public class ChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view is kept; a second request is refused at once by telling its
            // callback the view is already hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mCustomView = view;
            webview.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // This guard lets onStop and hideCustomView call here even when nothing is shown.
            if (mCustomView == null)
                return;

            webview.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);
            customViewContainer.removeView(mCustomView);
            // The page is told the custom view is gone, and mCustomView is cleared last so
            // inCustomView reports false afterwards.
            customViewCallback.onCustomViewHidden();
            mCustomView = null;
        }
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        mChromeClient.onHideCustomView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen tears down any custom view, so the WebView is visible again on
        // return.
        if (inCustomView()) {
            hideCustomView();
        }
    }
}
