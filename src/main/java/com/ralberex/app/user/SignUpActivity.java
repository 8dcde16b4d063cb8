/*
 * Runs sign-up and social login (Twitter, Facebook, Google) inside one activity that hosts the
 * sign-up fragments in a single container. Each social success builds a RalberexUser and fetches
 * or saves a profile picture. It then publishes the user to the app and calls loginAccount, which
 * gets a GCM registration id before calling the user service. A user result goes to parseUserData,
 * which writes the profile to shared preferences, uploads a QuadaVan info bundle, records
 * analytics, opens SlideTutorialActivity and finishes. onActivityResult routes camera, gallery and
 * crop results through handleCrop, which shares mImageCaptureUri, isPhotoFromSocial and
 * picSelected with the Google picture path.
 */
package com.ralberex.app.user;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadavan.QuadaVan;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.utils.BKUtilLogger;
import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.SlideTutorialActivity;
import com.ralberex.app.notifications.GCMRegister;
import com.ralberex.app.notifications.GCMRegistrationIdCallback;
import com.ralberex.model.Social.FacebookLoginCallback;
import com.ralberex.model.Social.TwitterCallBacks;
import com.ralberex.model.Social.TwitterEmailCallback;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.BitmapWorkerTask;
import com.ralberex.utils.GooglePlusImpl;
import com.ralberex.utils.ImageUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.SoundEffects;
import com.google.android.gms.plus.model.people.Person;
import com.twitter.sdk.android.core.models.User;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class SignUpActivity extends BaseActivity {

	private RelativeLayout signUpContainer = null;
	private Bundle bundle = null;
	/**
	 * Working user for this screen. It is read from the app in initViews, cleared in
	 * onClickFacebook and re-read in onClickGooglePlus. handleCrop and setProfilePic replace its
	 * bitmap. The Twitter and Facebook callbacks build their own local users instead of writing
	 * here.
	 */
	public RalberexUser ralberexUser = null;
	private FragmentSignUpBasicInfo fragmentSignUpBasicInfo;
	public FragmentSignUpPicInfo fragmentSignUpPicInfo;
	public FragmentSignUpLocationInfo fragmentSignUpLocationInfo;
	/**
	 * Set true only by the Google picture callback. handleCrop reads it to choose between updating
	 * this user and refreshing the basic-info fragment, or handing the photo to the picture
	 * fragment, and resets it.
	 */
	private boolean isPhotoFromSocial = false;
	/**
	 * Filled from the launch bundle's "email" key; it stays empty when the bundle or key is
	 * absent.
	 */
	public String email = "";
	/**
	 * Reported as "PicType" by parseUserData. It becomes "camera" after request 100, "gallery"
	 * after 110 and "PicFromSocial" when loginAccount returns a user.
	 */
	public String picSelected = "NoPic";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoundEffects.getInstance().init(this);
		setAppTheme();
		setContentView(R.layout.activity_signup);
		// Must run before initObjects, because the bundle read here becomes the first fragment's
		// arguments.
		getBundleData();
		// Must run before initObjects, because addfragment uses signUpContainer's id and would
		// fail on a null container.
		initViews();
		initObjects();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

	}



	public void initObjects() {
		fragmentSignUpBasicInfo = new FragmentSignUpBasicInfo();
		fragmentSignUpPicInfo = new FragmentSignUpPicInfo();
		fragmentSignUpLocationInfo = new FragmentSignUpLocationInfo();
		// The first fragment is neither stacked nor animated, so the back stack count is zero
		// while it shows; onKeyDown relies on this.
		addfragment(fragmentSignUpBasicInfo, "", bundle, false, false);

	}

	private void initViews() {
		ralberexUser = app.getRalberexUser();
		signUpContainer = (RelativeLayout) findViewById(R.id.signup_container);
	}

	public void getBundleData() {
		// May be null when the intent has no "Bundle" extra; the fragment then gets null
		// arguments.
		bundle = getIntent().getBundleExtra("Bundle");
		if (bundle != null && bundle.containsKey("email")) {
			email = bundle.getString("email");
		}
	}


	protected void onClickTwitter() {
		// Type 3 maps to "twitter" in getAccountType. The progress dialog opened below is closed
		// by the failure callback or later by loginAccount.
		creatTapEvent(3);
		if (NetworkUtils.isNetworkAvailable(SignUpActivity.this)) {
			showProgressDialog();
			twitter.login(twitterCallBack);
		} else {
			showInfoAlert(getString(R.string.no_network), 0,
					RalberexConstants.OK, null);

		}
	}

	public void onClickFacebook() {
		ralberexUser = null; //initializing ralberex user to null
		creatTapEvent(1);
		if (NetworkUtils.isNetworkAvailable(context)) {
			showProgressDialog();
			// On success fbCallBack builds a separate local user, so the field cleared above is
			// not filled by this path.
			facebook.login(this, fbCallBack);
		} else {
			showInfoAlert(getString(R.string.no_network), 0,
					RalberexConstants.OK, null);

		}


	}
	

	/**
	 * Starts a BitmapWorkerTask only when BitmapUtils.cancelPotentialWork allows it. The Google
	 * path calls this with a null ImageView just to get the decoded bitmap. That bitmap is stored
	 * on the ralberexUser field and published to the app, then loginAccount runs with type 2
	 * ("google").
	 */
	public void loadBitmap(String path, ImageView image) {

		if (BitmapUtils.cancelPotentialWork(path, image)) {

			final BitmapWorkerTask task = new BitmapWorkerTask(image, this, 200, new BitmapWorkerTask.BitmapCallback() {
				@Override
				public void setBitmap(Bitmap bitmapPic) {
					ralberexUser.setBitmap(bitmapPic);
					app.setRalberexUser(ralberexUser);
					loginAccount(ralberexUser.getEmail(), 2);
				}
			});
			task.execute(path);
		}
	}


	private TwitterCallBacks twitterCallBack = new TwitterCallBacks() {
		@Override
		public void onSuccess(final User user) {
			// Maps the Twitter profile onto a new user: the numeric id becomes the user name as a
			// string, and actual gender is fixed to "no" because no gender is taken from Twitter.
			LogUtils.infoMsg("user details : " + user.toString());
			final RalberexUser ralberexUser = new RalberexUser();
			ralberexUser.setUserName(String.valueOf(user.getId()));
			ralberexUser.setName(user.name);
			ralberexUser.setEmail(user.email);
			ralberexUser.setImagePath(user.profileImageUrl);
			ralberexUser.setAccountType("twitter");
			ralberexUser.setActualGender("no");
			ralberexUser.setTimezone(getDeviceTimeZone());
			// Both outcomes start the same picture download, so login goes ahead even without an
			// email. On failure the email stays whatever user.email held.
			twitter.getEmailFromTwitter(new TwitterEmailCallback() {

				@Override
				public void onSuccess(String email) {
					ralberexUser.setEmail(email);
					BitmapSaveTask task = new BitmapSaveTask(ralberexUser);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}

				@Override
				public void onFailure(String errorMessage) {

					BitmapSaveTask task = new BitmapSaveTask(ralberexUser);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


				}
			});


		}


		@Override
		public void onFailure(String errorMessage) {
			// Closes the dialog opened in onClickTwitter and resets both fragments' image choice.
			// The null checks cover a callback arriving before initObjects has built the
			// fragments.
			dismissProgressDialog();
			if(fragmentSignUpBasicInfo != null){
				fragmentSignUpBasicInfo.setRalberexImageSelected();
			}
			if(fragmentSignUpPicInfo != null){
				fragmentSignUpPicInfo.setRalberexImageSelected();
			}



		}


	};

	private FacebookLoginCallback fbCallBack = new FacebookLoginCallback() {

		@Override
		public void onSuccess(JSONObject fbObject) {
			final RalberexUser ralberexUser = new RalberexUser();
			String name = fbObject.optString("name");
			String id = fbObject.optString("id");
			// Builds the Graph picture URL from the profile id, asking for a large 500 by 500
			// image.
			String imagePath = "https://graph.facebook.com/" + id + "/picture?type=large&width=500&height=500";
			String dob = fbObject.optString("birthday");
			String gender = fbObject.optString("gender");
			String email = fbObject.optString("email");
			getFacebookUserLocation(fbObject);


			ralberexUser.setUserName(id);
			ralberexUser.setEmail(email);
			ralberexUser.setDob(dob);
			// optString returns an empty string for missing keys, so lowercasing cannot hit null;
			// for example "Ann Lee" is stored as "ann lee".
			ralberexUser.setName(name.toLowerCase());

			// A non-empty gender marks it as actual. An empty string gives "no", and that empty
			// string is still passed to setGender.
			if (gender != null && gender.length() > 0) {
				ralberexUser.setActualGender("yes");
			} else {
				ralberexUser.setActualGender("no");
			}

			ralberexUser.setGender(gender);
			ralberexUser.setImagePath(imagePath);
			ralberexUser.setAccountType("facebook");
			ralberexUser.setTimezone(getDeviceTimeZone());


			// The download runs on the thread pool and continues into loginAccount with type 1
			// from BitmapSaveTask.
			BitmapSaveTask task = new BitmapSaveTask(ralberexUser);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}


		@Override
		public void onFailed(String reason) {
			dismissProgressDialog();
			if(fragmentSignUpBasicInfo != null){
				fragmentSignUpBasicInfo.setRalberexImageSelected();
			}
			if(fragmentSignUpPicInfo != null){
				fragmentSignUpPicInfo.setRalberexImageSelected();
			}


		}


	};



	/**
	 * Posts the refresh to the UI thread so it can be called from any thread.
	 */
	public void updateUi() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragmentSignUpBasicInfo.updateUi();
			}

		});
	}


	@Override
	public Bitmap getCircularBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		Canvas c = new Canvas(output);
		c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
				(bitmap.getWidth() / 2) - 4, paint);
		LogUtils.infoMsg("width and height " + output.getWidth() + " "
				+ output.getHeight());
		return output;
	}

	/**
	 * When the content query returns no cursor, this falls back to the URI's own path. Otherwise
	 * it reads the MediaStore DATA column of the first row and closes the cursor.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		String result;
		if (cursor == null) {
			result = contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			result = cursor.getString(idx);
			cursor.close();
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.infoMsg("SignUpActivity    result code   : " + resultCode + "   request code : " + requestCode);
		// Request 0 reconnects googlePlusImpl unless a connection is already under way. A
		// cancelled result (0 is RESULT_CANCELED) also resets both fragments' image choice.
		if (requestCode == 0) {
			if (!googlePlusImpl.isConnecting())
				googlePlusImpl.connectTo();
			if (resultCode == 0) {
				if (fragmentSignUpBasicInfo != null) {
					fragmentSignUpBasicInfo.setRalberexImageSelected();
				}
				if (fragmentSignUpPicInfo != null) {
					fragmentSignUpPicInfo.setRalberexImageSelected();
				}

			}
		}

		if (resultCode == RESULT_OK) {
			// Any exception thrown in the switch is caught and printed, so the forwarding to
			// Twitter or Facebook below still runs.
			try {
				switch (requestCode) {
				case 100:
					// Camera capture returns its file path in the "imagePath" extra, which goes to
					// doCrop. picSelected is set to "camera" even when that key is absent.
					if (data.getExtras().containsKey("imagePath")) {
						String mediaFilePath = data.getStringExtra("imagePath");
						mImageCaptureUri = Uri.fromFile(new File(mediaFilePath));
						if (mImageCaptureUri != null)
							doCrop(mediaFilePath);

					}
					picSelected  = "camera";
					break;
				case 110:
					// Request 110 and request 120 both decode the cropped image through
					// handleCrop; only 110 marks the choice as "gallery".
					handleCrop(resultCode, data);
					picSelected  = "gallery";
					break;
				case 120:
					handleCrop(resultCode, data);

					break;
				case 130:
					// Gallery pick: the system crop activity writes into temporary_holder.png in
					// the external cache dir, and its result returns as request 120.
					mImageCaptureUri = Uri.fromFile(new File(getExternalCacheDir() + File.separator + "temporary_holder.png"));
					Intent intentSelect = new Intent("com.android.camera.action.CROP");
					intentSelect.setData(data.getData());
					// do crop parameters
					intentSelect.putExtra("outputX", 500);
					intentSelect.putExtra("outputY", 500);
					// Equal aspect values request a square crop at the 500 by 500 output set
					// above.
					intentSelect.putExtra("aspectX", 4);
					intentSelect.putExtra("aspectY", 4);
					intentSelect.putExtra("scale", true);
					intentSelect.putExtra("noFaceDetection", true);

					intentSelect.putExtra("output", mImageCaptureUri);
					startActivityForResult(intentSelect, 120);
					break;

				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			// Request 140 goes to Twitter; every other code, including the camera and crop codes,
			// is passed to Facebook when it exists. The else branch below repeats this for results
			// that are not OK.
			if (requestCode == 140) {
				twitter.onActivityResult(requestCode, resultCode, data);
			} else {
				if(facebook != null)
				facebook.onActivityResult(requestCode, resultCode, data);
			}

		} else {
			if (requestCode == 140) {
				twitter.onActivityResult(requestCode, resultCode, data);
			} else {
				if(facebook != null)
				facebook.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void handleCrop(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Prefers the file the crop wrote. If that decode gives null, it falls back to a
			// bitmap returned as a byte array in the "data" extra.
			String filePath = getExternalCacheDir() + File.separator + "temporary_holder.png";
			Bitmap photo = BitmapFactory.decodeFile(filePath);
			if (photo == null && data != null) {
				if (data.hasExtra("data")) {

					byte[] byteArray = data.getByteArrayExtra("data");
					photo = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
				}
			}

			if (photo != null) {
				LogUtils.infoMsg("size " + photo.getWidth() + "" + photo.getHeight());
				// check if photo is set from social.
				if (isPhotoFromSocial) {
					isPhotoFromSocial = false;
					ralberexUser.setBitmap(null);
					ralberexUser.setBitmap(photo);
					updateUi();

				} else {
					setProfilePic(photo);
				}

			}
		}
		// Deletes the file behind mImageCaptureUri after decoding, so an earlier step must have
		// set that URI; for the gallery path this is temporary_holder.png.
		File photoFile = new File(mImageCaptureUri.getPath());
		if (photoFile.exists()) {
			photoFile.delete();
		}
	}

	private void setProfilePic(final Bitmap photo) {
		// Stores the bitmap and shows it in the picture fragment on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ralberexUser.setBitmap(photo);
				fragmentSignUpPicInfo.setProfilePic(photo);

			}
		});
	}

	protected void onClickGooglePlus() {
		// The callbacks below write fields onto the user read back here, so getRalberexUser must
		// yield a non-null user after this reset.
		app.setRalberexUser(null);
		creatTapEvent(2);
		ralberexUser = app.getRalberexUser();
		LogUtils.infoMsg("ralberexUser    " + ralberexUser);
		if (NetworkUtils.isNetworkAvailable(context)) {

			googlePlusImpl.login(new GooglePlusImpl.GPLoginCallback() {

				@Override
				public void gPlusJobDone() {
					googlePlusImpl.getUserData(new GooglePlusImpl.GPDataCallback() {

						@Override
						public void gPlusJobDone(Person personValues) {
							// Unlike Twitter and Facebook, the dialog opens only once the Google
							// profile data has arrived.
							showProgressDialog();
							LogUtils.infoMsg("person values " + personValues);
							ralberexUser.setName(personValues.getDisplayName());
							ralberexUser.setGooglePlusProfUrl(personValues.getUrl());
							ralberexUser.setUserName(personValues.getId());
							ralberexUser.setCountry(personValues.getCurrentLocation());
							ralberexUser.setAccountType("google");
							ralberexUser.setTimezone(getDeviceTimeZone());
							if (personValues.hasBirthday()) {
								ralberexUser.setDob(personValues.getBirthday());
							}
							if (personValues.hasGender()) {
								int gender = personValues.getGender();
								// Gender 0 becomes "male" and any other value "female"; any gender
								// value present marks actual gender as "yes".
								if (gender == 0) {
									ralberexUser.setGender("male");
								} else {
									ralberexUser.setGender("female");
								}
								ralberexUser.setActualGender("yes");
							} else {
								ralberexUser.setActualGender("no");
							}


							googlePlusImpl.getProfilePicture(new GooglePlusImpl.GPImageCallback() {

								@Override
								public void gPlusJobDone(Bitmap bitmap) {
									// Only a non-null picture continues the flow. It is saved as
									// profilepic.png under getStoragePath, then loadBitmap reloads
									// it from that file and calls loginAccount with type 2.
									if (bitmap != null) {
										isPhotoFromSocial = true;
										dismissProgressDialog();
										ImageUtils.saveThumbnail(bitmap, getStoragePath() + "profilepic.png");
										mImageCaptureUri = Uri.fromFile(new File(getStoragePath() + "profilepic.png"));
										ralberexUser.setImagePath(getStoragePath() + "profilepic.png");
										File file = new File(getStoragePath() + "profilepic.png");
										loadBitmap(file.getAbsolutePath(), null);
									}

								}
							});
						}
					});
				}
			});
		} else {
			showInfoAlert(getString(R.string.no_network), 0,
					RalberexConstants.OK, null);

		}

	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	public void navigateToSplash() {
		// Opens the tutorial screen through the base launcher; the extra arguments are passed
		// through unchanged.
		launchActivityWithAnim(SlideTutorialActivity.class, null, 0, true);
	}


	/**
	 * Replaces whatever the container holds with the given fragment. With animate set, the last
	 * two animations play when the back stack is popped. A back-stack entry is added only on
	 * request.
	 */
	void addfragment(Fragment fragment, String tag, Bundle bundle,
					 boolean addToBackStack, boolean animate) {
		fragment.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (animate) {
			ft.setCustomAnimations(R.anim.anim_push_left_in, R.anim.anim_push_left_out, R.anim.anim_push_right_out, R.anim.anim_push_right_in);
		}
		ft.replace(signUpContainer.getId(), fragment, tag);
		if (addToBackStack)
			ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Gets a GCM registration id first, then registers the app's current user with that id and the
	 * given email. Status 100 with a String shows it as a message, and with a RalberexUser runs
	 * parseUserData as type 0 ("ralberex"). Status 100 logs a successful signup event either way.
	 * Status 101 shows the message, and any other status goes to showErrorDailog.
	 */
	public void registerAccount(final String email) {
		showProgressDialog();
		new GCMRegister(this, new GCMRegistrationIdCallback() {

			@Override
			public void getRegistrationId(final String regId) {

				app.getUserServices().getRegistration(app.getRalberexUser(), regId, email, new RalberexServices.IServiceCallBack() {
					@Override
					public void jobDone(byte status, Object object) {

						if (status == 100) {
							dismissProgressDialog();
							if (object instanceof String) {
								String message = object.toString();
								showInfoAlert(message, 0, RalberexConstants.OK, null);
							} else if (object instanceof RalberexUser) {
								parseUserData(object, regId, 0);
							}
							createBkSignupEvent(0, "Success");

						} else if (status == 101) {
							String message = (String) object;
							showInfoAlert(message, 0, RalberexConstants.OK, null);
							createBkSignupEvent(0, "failed");

						} else {
							showErrorDailog(status, object);
							createBkSignupEvent(0, "failed");

						}

					}
				});


			}
		});
	}

	public void loginAccount(final String email, final int actType) {
		// Reads the user from the app, so callers must publish it with app.setRalberexUser first;
		// BitmapSaveTask and loadBitmap both do. The login sends the user name with an empty
		// password string, the registration id and the email.
		final RalberexUser user = app.getRalberexUser();
		new GCMRegister(this, new GCMRegistrationIdCallback() {

			@Override
			public void getRegistrationId(final String regId) {
				app.getUserServices().logIn(user.getUserName(), "", regId, user, email, new RalberexServices.IServiceCallBack() {
					@Override
					public void jobDone(byte status, Object object) {
						// Posts the dialog dismissal to the UI thread so this callback can run on
						// any thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissProgressDialog();

							}
						});
						if (status == 100) {
							if (object instanceof String) {
								String message = object.toString();
								showInfoAlert(message, 0, RalberexConstants.OK, null);
							} else if (object instanceof RalberexUser) {
								// Set before parseUserData so the uploaded "PicType" reads
								// "PicFromSocial". actType is 1 for Facebook, 2 for Google and 3
								// for Twitter.
								picSelected = "PicFromSocial";
								parseUserData(object, regId, actType);
							}

						} else if (status == 101) {
							String message = (String) object;
							showInfoAlert(message, 0, RalberexConstants.OK, null);
							createBkSignupEvent(actType, "failed");


						} else {
							showErrorDailog(status, object);
							createBkSignupEvent(actType, "failed");

						}

					}
				});
			}
		});
	}

	private void parseUserData(Object object, String regId, int actType) {
		// Makes the server's user the app-wide user, then writes its fields to shared preferences.
		// Reading userId back from those preferences in updateTermsAndConditionsKey depends on
		// these writes coming first.
		RalberexUser ralberexUser = (RalberexUser) object;
		app.setRalberexUser(ralberexUser);
		SharedPreferencesUtils.writeString(SignUpActivity.this, "userId", ralberexUser.getId());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "name", ralberexUser.getName());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "city", ralberexUser.getCity());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "country", ralberexUser.getCountry());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "session", ralberexUser.getSessionKey());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "gender", ralberexUser.getGender());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "session", ralberexUser.getSessionKey());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "chatUserName", ralberexUser.getChatUserName());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "chatPassword", ralberexUser.getChatUserPassword());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "notificationCount", ralberexUser.getNotificationCount());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "profilePath", ralberexUser.getImageThumbPath());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "ralberexId", ralberexUser.getRalberexId());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "ralberexLogo", ralberexUser.getRalberexLogo());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "description", ralberexUser.getDescription());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "email", ralberexUser.getEmail());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "username", ralberexUser.getUserName());
		SharedPreferencesUtils.writeString(SignUpActivity.this, "timezone", ralberexUser.getTimezone());

		try {
			// Stores the installed version name under "appVersionUpdated"; a missing package is
			// only printed.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String packageVersionName = pInfo.versionName;
			SharedPreferencesUtils.writeString(getApplicationContext(), "appVersionUpdated", packageVersionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}
		Bundle userBundle = new Bundle();
		userBundle.putString("firstName".toString(), ralberexUser.getName());
		userBundle.putString("gcm", regId);
		// "female" maps to 2, and every other value, "male" included, maps to 1.
		if (ralberexUser.getGender().equals("female")) {
			userBundle.putInt("gender".toString(), 2);
		} else {
			userBundle.putInt("gender", 1);
		}
		if (ralberexUser.getDob() != null && ralberexUser.getDob().length() > 0) {
			// The date is split on "/" and read as day, month and year; "12/05/1990" gives day 12,
			// month 5, year 1990. With fewer than three parts no date keys are added. A
			// non-numeric part makes parseInt throw NumberFormatException.
			String[] dateString = ralberexUser.getDob().split("/");
			if (dateString.length > 2) {
				userBundle.putInt("day", Integer.parseInt(dateString[0]));
				userBundle.putInt("month", Integer.parseInt(dateString[1]));
				userBundle.putInt("year", Integer.parseInt(dateString[2]));
			}
		}
		// For "ralberex" accounts the email key holds the user name. Facebook and Google put the
		// email there and add their id under their own key, and Facebook also resets "fbfriends"
		// to false. Twitter adds neither key.
		if (ralberexUser.getAccountType().equalsIgnoreCase("ralberex")) {
			userBundle.putString("email".toString(), ralberexUser.getUserName());
		} else if (ralberexUser.getAccountType().equalsIgnoreCase("facebook")) {
			userBundle.putString("email".toString(), ralberexUser.getEmail());
			userBundle.putString("facebook", ralberexUser.getUserName());
			SharedPreferencesUtils.writeBoolean(getApplicationContext(), "fbfriends", false);
		} else if (ralberexUser.getAccountType().equalsIgnoreCase("google")) {
			userBundle.putString("email".toString(), ralberexUser.getEmail());
			userBundle.putString("googleplus", ralberexUser.getUserName());
		}
		userBundle.putString("appuid", ralberexUser.getId());
		// Extra profile data is sent as one serializable map under "others".
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("Country", ralberexUser.getCountry());
		hashMap.put("Account_Type", ralberexUser.getAccountType());
		hashMap.put("City", ralberexUser.getCity());
		hashMap.put("Timezone", ralberexUser.getTimezone());
		hashMap.put("PicType", picSelected);
		userBundle.putSerializable("others".toString(), hashMap);
		app.getQuadaVan();
		// The bundle is uploaded only when a QuadaVan instance exists; the callback just logs a
		// successful upload.
		if (QuadaVan.getBKInstance() != null)
			QuadaVan.getBKInstance().setUserInfoBundle(userBundle, new BKUserInfoCallback() {
				@Override
				public void onUserInfoUploaded(boolean isUploaded) {
					if (isUploaded) {
						BKUtilLogger.showErrorLog("bk_test", "userInfo=======" + " uploaded");
					}
				}
			});


		// Social accounts update the terms key and log a signup event. Any other account type
		// closes the dialog here and logs a login event instead.
		if (ralberexUser.getAccountType().equalsIgnoreCase("facebook") || ralberexUser.getAccountType().equalsIgnoreCase("google") || ralberexUser.getAccountType().equalsIgnoreCase("twitter")) {
			updateTermsAndConditionsKey();
			createBkSignupEvent(actType, "Success");

		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
				}
			});
			createBkLoginEvent(actType, "Success");

		}

		// Marks that the user came from registration. It then opens the tutorial with screenFrom
		// "signUp" and FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
		SharedPreferencesUtils.writeBoolean(SignUpActivity.this, "fromregistation", true);
		Intent intent = new Intent(SignUpActivity.this,
				SlideTutorialActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("screenFrom", "signUp");
		intent.putExtra("Bundle", bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void updateTermsAndConditionsKey() {

		// Reads the userId that parseUserData wrote just before calling this.
		final String userId = SharedPreferencesUtils.readString(context,
				"userId", "");
		app.getUserServices().updateByKey(userId, "terms_n_conditions",
				new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte status, Object object) {
						try {
							dismissProgressDialog();
							// Status 100 only closes the dialog, 101 logs out of Facebook, and any
							// other status shows an error. Exceptions in the handler are printed.
							if (status != 100) {
								if (status == 101) {
									logoutFB();
								} else {
									showErrorDailog(status, object);

								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the basic-info fragment is visible, back goes to its own onBack and returns
			// false without calling super. Otherwise, with an empty back stack, backAnimation runs
			// and super still handles the key.
			if (fragmentSignUpBasicInfo.isVisibleView()) {
				fragmentSignUpBasicInfo.onBack();
				return false;
			} else {
				if(getSupportFragmentManager().getBackStackEntryCount() == 0){
					backAnimation();

				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}



	public String getStoragePath() {
		String path = null;
		// When external storage is mounted, the path is its root with a trailing separator.
		// Otherwise it is the absolute path of the private "imageDir" directory from getDir.
		Boolean isSDPresent = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSDPresent) {
			path = Environment.getExternalStorageDirectory() + File.separator;
		} else {
			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			// private app directory "app_imageDir"
			File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
			path = directory.getAbsolutePath();
		}
		return path;
	}

	/**
	 * Downloads the user's remote picture on a worker thread, saves it as profilepic.png and
	 * points the user's image path at that file. It then publishes the user and logs in with type
	 * 1 for Facebook or 3 otherwise. It takes no parameters and returns null in every path.
	 */
	private class BitmapSaveTask extends AsyncTask<String, Void, Bitmap> {

		public RalberexUser ralberexUser = null;

		public BitmapSaveTask(RalberexUser ralberexUser) {
			this.ralberexUser = ralberexUser;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogUtils.infoMsg("Bitmap Async 2 ");
		}

		/**
		 * Posts the dismissal to the UI thread because doInBackground runs off it.
		 */
		private void onDownloadFailed() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
				}
			});
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				URL url = new URL(ralberexUser.getImagePath());
				LogUtils.infoMsg("path to fb : " + url);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				final Bitmap myBitmap = BitmapFactory.decodeStream(input);
				ralberexUser.setBitmap(myBitmap);
				ImageUtils.saveThumbnail(myBitmap, getStoragePath() + "profilepic.png");
				ralberexUser.setImagePath(getStoragePath() + "profilepic.png");
				app.setRalberexUser(ralberexUser);

				if (ralberexUser.getAccountType().equalsIgnoreCase("facebook")) {
					loginAccount(ralberexUser.getEmail(), 1);
				} else {
					loginAccount(ralberexUser.getEmail(), 3);

				}
			} catch (IOException e) {
				LogUtils.verboseMsg(e.getMessage());
				app.setRalberexUser(ralberexUser);
				loginAccount(ralberexUser.getEmail(), ralberexUser.getAccountType().equalsIgnoreCase("facebook") ? 1 : 3);
				return null;
			} catch (OutOfMemoryError e) {
				LogUtils.verboseMsg(e.getMessage());
				onDownloadFailed();
			}

			return null;
		}
	}

	/**
	 * Creates each of the four chat directories that does not yet exist; mkdirs also creates
	 * missing parents.
	 */
	private void createChatDirectories() {

		if (!RALBEREX_IMAGE_RECEIVED_DIRECTORY.exists()) {
			RALBEREX_IMAGE_RECEIVED_DIRECTORY.mkdirs();
		}
		if (!RALBEREX_AUDIO_RECEIVED_DIRECTORY.exists()) {

			RALBEREX_AUDIO_RECEIVED_DIRECTORY.mkdirs();
		}
		if (!RALBEREX_IMAGE_SENT_DIRECTORY.exists()) {

			RALBEREX_IMAGE_SENT_DIRECTORY.mkdirs();
		}
		if (!RALBEREX_AUDIO_SENT_DIRECTORY.exists()) {
			RALBEREX_AUDIO_SENT_DIRECTORY.mkdirs();
		}

	}


	/**
	 * "Registered" = "yes" is added only for a status exactly equal to "Success". The account type
	 * comes from getAccountType.
	 */
	public void createBkSignupEvent(int type, String status) {
		String accountType = getAccountType(type);
		HashMap<String, Object> bkHashMap = new HashMap<>();
		if(status.equals("Success")){
			bkHashMap.put("Registered", "yes");
		}
		bkHashMap.put("RegistrationType", accountType);
		bkHashMap.put("RegistrationStatus", status);
		createCustomEvents(bkHashMap, "Registration_Status");
	}

	/**
	 * Maps 0 to "ralberex", 1 to "facebook", 2 to "google" and 3 to "twitter"; any other value
	 * gives an empty string. For example, creatTapEvent(3) records TapType "twitter".
	 */
	private String getAccountType(int type) {
		String accountType = "";
		switch (type) {
			case 0:
				accountType = "ralberex";
				break;
			case 1:
				accountType = "facebook";
				break;
			case 2:
				accountType = "google";
				break;
			case 3:
				accountType = "twitter";
				break;
			default:
		}
		return accountType;
	}

	public void creatTapEvent(int type) {

		String actType = getAccountType(type);
		HashMap<String, Object> bkHashMap = new HashMap<>();
		bkHashMap.put("TapType", actType);
		createCustomEvents(bkHashMap, "Signup_Icon_tap");

	}

	/**
	 * Records a "Login_Status" event with the mapped account type and the given status text.
	 */
	public void createBkLoginEvent(int type, String status) {
		String accountType = getAccountType(type);
		HashMap<String, Object> bkHashMap = new HashMap<>();
		bkHashMap.put("LoginType", accountType);
		bkHashMap.put("LoginStatus", status);
		createCustomEvents(bkHashMap, "Login_Status");
	}
}
