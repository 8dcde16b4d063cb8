package com.ralberex.app.user;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.model.pojo.Content;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class TermsAndConditionsActivity extends BaseActivity implements OnClickListener {

	private TextView	mBottomText			= null;
	private WebView		mContentWebView		= null;
	private Bundle		bundle				= null;
	/**
	 * Empty defaults keep the later equalsIgnoreCase calls off null when no bundle with the terms
	 * key was passed.
	 */
	private String		accountType			= "";
	private String		termsAndConditions	= "";
	String				mEventId			= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setAppTheme();
		setContentView(R.layout.activity_temrs_and_cconditions);
		getBundleData();
		initViews();
		getTermsAndConditions();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Closes the previous page event before opening a new one; the new id is kept so onPause
		// can close it.
		closeEvent(mEventId);
		FlurryAgent.endTimedEvent("Terms_And_Conditions");
		FlurryAgent.logEvent("Terms_And_Conditions", true);
		mEventId = createPageEvent("Terms_And_Conditions");

	}

	@Override
	protected void onPause() {

		super.onPause();
		closeEvent(mEventId);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		FlurryAgent.endTimedEvent("Terms_And_Conditions");
	}

	public void getBundleData() {

		bundle = getIntent().getBundleExtra("Bundle");
		// Both the account type and the terms flag are read only when the bundle carries
		// "terms_n_conditions".
		if (bundle != null && bundle.containsKey("terms_n_conditions")) {
			accountType = bundle.getString("type");
			termsAndConditions = bundle.getString("terms_n_conditions");
		}
	}

	/*
	 * webservice to get terms&conditions
	 */
	public void getTermsAndConditions() {

		showProgressDialog();
		app.getUserServices().getContent("terms_conditions",
				new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte errorCode, Object object) {

						// Error code 0 means success; the first returned Content item's
						// description is rendered as UTF-8 HTML.
						if (errorCode == 0) {
							ArrayList<Content> contentList = (ArrayList<Content>) object;
							Content content = contentList.get(0);
							mContentWebView.loadData(content.getDescription(),
									"text/html; charset=UTF-8", null);
							setScreenTitle(getString(R.string.terms_and_condition).toLowerCase());
							dismissProgressDialog();
							mContentWebView.requestLayout();

						} else {
							// When the stored force_update flag is "yes", the error object is
							// shown as a message whose OK sends the user to the app's store
							// listing.
							if (SharedPreferencesUtils.readString(TermsAndConditionsActivity.this,
									"force_update", "no").equalsIgnoreCase("yes")) {
								String message = (String) object;

								showInfoAlert(message, 0,
										RalberexConstants.OK, new IAlertCallBack() {

											@Override
											public void callback(boolean positiveStatus) {

												if (SharedPreferencesUtils.readString(
														TermsAndConditionsActivity.this,
														"force_update", "no")
														.equalsIgnoreCase("yes")) {
													// Tries the store app's market URI first and falls
													// back to the web listing if no activity handles it.
													final String appPackageName = context.getPackageName();
													try {
														startActivity(new Intent(
																Intent.ACTION_VIEW,
																Uri.parse("market://details?id="
																		+ appPackageName)));
													}
													catch (ActivityNotFoundException anfe) {
														// Play Store app missing, fall back to the browser
														startActivity(new Intent(
																Intent.ACTION_VIEW,
																Uri.parse("https://play.google.com/store/apps/details?id="
																		+ appPackageName)));
													}
												}
											}
										}, false);
							}
							else {
								showErrorDailog(errorCode, object);
							}

							// Dismisses the progress dialog on both error paths, as the success
							// path does.
							dismissProgressDialog();
						}
					}
				});
	}

	/**
	 * Init all views
	 */
	public void initViews() {

		mScreenTitle = (TextView) findViewById(R.id.screen_title);
		mContentWebView = (WebView) findViewById(R.id.content);
		// Software rendering plus a fully transparent background let the activity's own background
		// show through the page.
		mContentWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mContentWebView.setBackgroundColor(0x00000000);
		mContentWebView.setWebViewClient(new WebClient());

		mBottomText = (TextView) findViewById(R.id.bottom_text);
		mBottomText.setOnClickListener(this);
		mBottomText.setText(getString(R.string.i_agree));
	}

	public class WebClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

			// SSL errors are handed to showSSLAlert together with the handler that decides whether
			// loading continues.
			showSSLAlert(handler, error);
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.bottom_text:
			showActivity("iAgree");
			getAds("iAgree");
			// Under a forced update, agreeing only closes this screen and calls no service.
			if (SharedPreferencesUtils.readString(TermsAndConditionsActivity.this,
					"force_update", "no").equalsIgnoreCase("yes")) {
				finish();
			}
			else
				if (NetworkUtils.isNetworkAvailable(context)) {
					// "no" means the terms are not yet accepted: the server flag is updated for
					// the stored user id before going home.
					if (termsAndConditions.equalsIgnoreCase("no")) {
						String userId = SharedPreferencesUtils.readString(context, "userId",
								"");
						app.getUserServices().updateByKey(userId, "terms_n_conditions",
								new RalberexServices.IServiceCallBack() {

									@Override
									public void jobDone(byte errorCode, Object object) {

										try {
											dismissProgressDialog();
											// Here 100 means success and home opens only with a
											// non-null result; 101 logs out of Facebook; other
											// codes show an error, and any exception is caught and
											// printed.
											if (errorCode == 100) {
												if (object != null) {
													launchActivityWithAnim(RalberexHomeActivity.class, null, 3, true);
												}
											}
											else
												if (errorCode == 101) {
													logoutFB();
												}
												else {
													showErrorDailog(errorCode, object);
												}
										}
										catch (Exception e) {
											e.printStackTrace();
										}

									}
								});
					}
					else {
						launchActivityWithAnim(SignUpActivity.class, bundle, 0,
								false);

					}
				}
				else {
					showInfoAlert(getString(R.string.no_network), 0, OK,
							null);
				}

			break;
		default:
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is always consumed: with terms not yet accepted it only logs out Facebook
		// accounts and stays here; otherwise it runs the back animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (termsAndConditions.equalsIgnoreCase("no")) {

				if (accountType.equalsIgnoreCase("facebook")) {
					logoutFB();
				}
			}
			else {

				backAnimation();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
