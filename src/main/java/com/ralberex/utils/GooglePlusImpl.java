/*
 * Wraps one GoogleApiClient. login() marks the sign-in as user-requested and connects; the
 * connection callbacks then either run the pending login callback or start a resolution dialog.
 * The data methods read from the client only while it is connected. The login callback is cleared
 * before it runs, so each login() fires it at most once.
 */
package com.ralberex.utils;

import android.app.Activity;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;

import java.io.InputStream;
import java.net.URL;

/**
 * @desc Google+ sign-in, profile, picture and invite through Google Play services.
 * A failed sign-in is resolved with request code 0 (the screens then call connectTo()); invites use request code 5.
 */
public class GooglePlusImpl implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final int RC_SIGN_IN = 0;
	private static final int RC_INVITE = 5;

	private Activity mActivity;
	private GoogleApiClient mGoogleApiClient;
	private GPLoginCallback mLoginCallback;
	/**
	 * True only between login() and the next connect or failure callback, so failures after a
	 * plain connectTo() are logged without showing a dialog.
	 */
	private boolean mSignInClicked;
	/**
	 * Bound to the main looper, so picture results reach the caller on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface GPLoginCallback {
		void gPlusJobDone();
	}

	public interface GPDataCallback {
		void gPlusJobDone(Person person);
	}

	public interface GPImageCallback {
		void gPlusJobDone(Bitmap bitmap);
	}

	public GooglePlusImpl(Activity activity) {
		mActivity = activity;
		// Built on the application context so the client does not hold the activity; the activity
		// is kept separately for dialogs and share intents.
		mGoogleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext()).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}

	/**
	 * Replaces the activity used for later sign-in resolutions and invites.
	 */
	public void setContext(Activity activity) {
		mActivity = activity;
	}

	/** Signs in (asking the user when needed); the callback runs once signed in. */
	public void login(GPLoginCallback callback) {
		mLoginCallback = callback;
		if (mGoogleApiClient.isConnected()) {
			// Already connected, so the callback runs synchronously inside this call.
			onConnected(null);
		} else {
			mSignInClicked = true;
			// Avoids a second connect while one is in progress; the pending attempt still reaches
			// onConnected or onConnectionFailed.
			if (!mGoogleApiClient.isConnecting())
				mGoogleApiClient.connect();
		}
	}

	public boolean isConnecting() {
		return mGoogleApiClient.isConnecting();
	}

	public void connectTo() {
		if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting())
			mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mSignInClicked = false;
		if (mLoginCallback != null) {
			// Cleared before the call so the callback fires once, and it may call login() again
			// with a new one.
			GPLoginCallback callback = mLoginCallback;
			mLoginCallback = null;
			callback.gPlusJobDone();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		LogUtils.infoMsg("Google+ not signed in : " + result);
		if (mSignInClicked && result.hasResolution()) {
			// Cleared before the dialog starts, so a repeated failure does not open another one.
			mSignInClicked = false;
			try {
				result.startResolutionForResult(mActivity, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// If the resolution cannot be launched, the connection is retried; the flag is now
				// false, so a further failure is only logged.
				mGoogleApiClient.connect();
			}
		}
	}

	/** The signed-in user's profile, or null. */
	public void getUserData(GPDataCallback callback) {
		// Runs the callback synchronously, passing null when the client is not connected.
		callback.gPlusJobDone(mGoogleApiClient.isConnected() ? Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) : null);
	}

	public String getEmail() {
		return mGoogleApiClient.isConnected() ? Plus.AccountApi.getAccountName(mGoogleApiClient) : null;
	}

	/** Downloads the signed-in user's picture and hands it over on the main thread (null when there is none). */
	public void getProfilePicture(final GPImageCallback callback) {
		Person person = mGoogleApiClient.isConnected() ? Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) : null;
		// The profile is read on the calling thread; only the download runs on the worker thread.
		final String imageUrl = (person != null && person.hasImage()) ? person.getImage().getUrl() : null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (imageUrl != null) {
					try {
						InputStream in = new URL(imageUrl).openStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} catch (Exception e) {
						LogUtils.errorMsg("Google+ picture : " + e.getMessage());
					}
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.gPlusJobDone(result);
					}
				});
			}
		}).start();
	}

	/** Loads the people in the user's circles (logged). */
	public void getFriends() {
		if (!mGoogleApiClient.isConnected())
			return;
		Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
			@Override
			public void onResult(People.LoadPeopleResult peopleData) {
				LogUtils.infoMsg("Google+ friends : " + peopleData.getPersonBuffer().getCount());
				// The buffer is released after counting so its data is freed.
				peopleData.getPersonBuffer().release();
			}
		});
	}

	/** Opens the Google+ share box with the text. */
	public void invite(String text) {
		mActivity.startActivityForResult(new PlusShare.Builder(mActivity).setType("text/plain").setText(text).getIntent(), RC_INVITE);
	}
}
