/*
 * Runs the second sign-up step: the user adds a profile photo and a description, sees which
 * account type is linked, then confirms to register. It must be hosted by SignUpActivity, since it
 * casts the activity and hands camera, gallery, social login and registration back to it.
 * onCreateView sets it up in a fixed order: views and user first, then listeners, account icons,
 * highlight and the two dialogs. The user object comes from the activity's app and gets the photo
 * and description. It is written back there before registering.
 */
package com.ralberex.app.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.utils.BKUtilLogger;
import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.R;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.utils.LogUtils;

public class FragmentSignUpPicInfo extends BaseHomeFragment implements OnClickListener {

	private TextView									mNextStep					= null;
	private SignUpActivity								signUpActivity				= null;
	private TextView									mScreenTitle				= null;
	private ImageView									mProfilePic					= null;
	private RalberexUser									ralberexUser					= null;
	private ImageView									mFaceBookImage				= null;
	private ImageView									mGooglePlusImage			= null;
	private ImageView									mRalberexImage				= null;
	private ViewGroup									layout						= null;
	private Dialog										quickActionRegister			= null;
	private Dialog										finalQuickActionRegister	= null;
	/**
	 * Routes taps on the account icons by view id to the matching SignUpActivity action; the
	 * ralberex id raises a tap event with argument 0 instead of a login.
	 */
	protected OnClickListener							imageClickLister			= new OnClickListener() {

																						@Override
																						public void onClick(View view) {

																							switch (view
																									.getId()) {
																							case R.id.login_with_facebook:
																								signUpActivity
																										.onClickFacebook();
																								break;
																							case R.id.login_with_twitter:
																								signUpActivity
																										.onClickTwitter();
																								break;
																							case R.id.login_with_googleplus:
																								signUpActivity
																										.onClickGooglePlus();
																								break;
																							case R.id.login_with_ralberex:
																								signUpActivity
																										.creatTapEvent(0);
																								break;
																							default:
																								break;
																							}
																						}
																					};

	private EditText									mEditTextDescription;
	private ImageView									mRoundPic;
	private TextView									mTextviewDescriptionCount;
	private ImageView									mLoginWithTwitter;
	/**
	 * Description length budget; the counter shows the budget minus the current text length, so 20
	 * typed characters show "67".
	 */
	private static final int							DESCRIPTION_COUNT			= 87;
	String												mEventId					= "";
	private BaseActivity								mActivity;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, hence the lint suppression; the cast requires the layout's
		// root to be a RelativeLayout.
		layout = (RelativeLayout) inflater.inflate(R.layout.fragment_signup_second, null);
		mActivity = (BaseActivity) getActivity();
		// initViews must come first: it sets signUpActivity, ralberexUser and mLoginWithTwitter,
		// which the following calls and both dialogs dereference.
		initViews(layout);
		initListeners();
		initAccountTypeImages(layout);
		initAccountType();
		addQuickActionToRegister();
		addFinalQuickActionToRegister();
		return layout;
	}

	private void initAccountTypeImages(ViewGroup layout) {

		mFaceBookImage = (ImageView) layout.findViewById(R.id.login_with_facebook);
		mGooglePlusImage = (ImageView) layout.findViewById(R.id.login_with_googleplus);
		mRalberexImage = (ImageView) layout.findViewById(R.id.login_with_ralberex);
		mFaceBookImage.setOnClickListener(imageClickLister);
		mGooglePlusImage.setOnClickListener(imageClickLister);
		mLoginWithTwitter.setOnClickListener(imageClickLister);
	}

	/**
	 * Highlights the icon for the stored account type; any other value, or no user, leaves every
	 * icon unhighlighted.
	 */
	private void initAccountType() {

		if (ralberexUser != null) {
			if ("ralberex".equals(ralberexUser.getAccountType())) {
				signUpActivity.setBackgroundToViews(mRalberexImage);
			} else if ("facebook".equals(ralberexUser.getAccountType())) {
				signUpActivity.setBackgroundToViews(mFaceBookImage);
			} else if ("google".equals(ralberexUser.getAccountType())) {
				signUpActivity.setBackgroundToViews(mGooglePlusImage);
			}

		}
	}

	public void initViews(ViewGroup layout) {

		signUpActivity = (SignUpActivity) getActivity();
		// May be null; later steps check for null before using the user.
		ralberexUser = ((SignUpActivity) getActivity()).app.getRalberexUser();
		mEditTextDescription = (EditText) layout.findViewById(R.id.et_for_user_description);
		mEditTextDescription.setHorizontallyScrolling(false);
		mEditTextDescription.setMaxLines(Integer.MAX_VALUE);
		mEditTextDescription.addTextChangedListener(mTextEditorWatcher);
		mTextviewDescriptionCount = (TextView) layout.findViewById(R.id.tv_count_chars);
		// Sets the counter once before any typing; afterwards the text watcher keeps it current.
		mTextviewDescriptionCount.setText(getCount());
		mNextStep = (TextView) layout.findViewById(R.id.bottom_text);
		mProfilePic = (ImageView) layout.findViewById(R.id.profile_pic);
		mRoundPic = (ImageView) layout.findViewById(R.id.rounded_image);
		mNextStep.setText(getString(R.string.go_ralberex));
		mScreenTitle = (TextView) layout.findViewById(R.id.screen_title);
		mLoginWithTwitter = (ImageView) layout.findViewById(R.id.login_with_twitter);
		mScreenTitle.setText(getString(R.string.signup));
		// Restores a photo already stored on the user, e.g. when the fragment's view is rebuilt.
		if (ralberexUser != null) {
			Bitmap bmp = ralberexUser.getBitmap();
			if (bmp != null) {
				setProfilePic(bmp);
			}
		}

	}

	public void initListeners() {

		mNextStep.setOnClickListener(this);
		mRoundPic.setOnClickListener(this);
	}

	@Override
	public void onResume() {

		super.onResume();
		signUpActivity.closeEvent(mEventId);
		signUpActivity.createPageEvent("Signup_Step_Two");
	}

	@Override
	public void onPause() {

		super.onPause();
		signUpActivity.closeEvent(mEventId);
	}

	/**
	 * Builds the confirmation dialog shown by the next-step button: one choice opens the system
	 * date settings, the other stores the description and registers.
	 */
	public void addFinalQuickActionToRegister() {

		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.popup_registration, null);
		finalQuickActionRegister = signUpActivity.getQuickActionDialog(view);
		TextView changeNw = (TextView) finalQuickActionRegister.findViewById(R.id.change_now);
		TextView haveIt = (TextView) finalQuickActionRegister.findViewById(R.id.have_it);
		changeNw.setOnClickListener(new OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View view) {

				signUpActivity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
			}
		});
		haveIt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				if (validateInput()) {
					finalQuickActionRegister.dismiss();

					if (ralberexUser != null) {
						// Trims the text and collapses whitespace runs to one space, so "  hi\n\n
						// there " becomes "hi there".
						String description = mEditTextDescription.getText().toString().trim()
								.replaceAll("\\s+", " ");
						ralberexUser.setDescription(description);
						// Writes the updated user back to the app so later screens read the same
						// description.
						signUpActivity.app.setRalberexUser(ralberexUser);

						// Registration uses the user name for ralberex accounts and the activity's
						// email for google; other account types start no registration here.
						if ("ralberex".equals(ralberexUser.getAccountType())) {
							signUpActivity.registerAccount(ralberexUser.getUserName());
						} else if ("google".equals(ralberexUser.getAccountType())) {
							signUpActivity.registerAccount(signUpActivity.email);
						}
					}
				}
			}
		});
	}

	/**
	 * Builds the photo source dialog; picking camera or gallery does not close it, since
	 * setProfilePic dismisses it once a photo arrives.
	 */
	public void addQuickActionToRegister() {

		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.popup_take_pic, null);
		quickActionRegister = signUpActivity.getQuickActionDialog(view);

		TextView camera = (TextView) quickActionRegister.findViewById(R.id.open_camera);
		TextView gallery = (TextView) quickActionRegister.findViewById(R.id.open_gallery);
		TextView cancel = (TextView) quickActionRegister.findViewById(R.id.alert_cancel);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				quickActionRegister.dismiss();
			}
		});

		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				signUpActivity.onClickCamera();
			}
		});

		gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				signUpActivity.onClickCustomGallery();
			}
		});
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// Opens the confirmation dialog and reports the "goRalberex" action to the activity's
		// tracking and ads.
		case R.id.bottom_text:
			finalQuickActionRegister.show();
			mActivity.showActivity("goRalberex");
			mActivity.getAds("goRalberex");
			BKUtilLogger.showErrorLog("bk_test", "GOCUckuu");
			break;
		case R.id.rounded_image:
			quickActionRegister.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Input counts as valid whenever a user object is present; the description is not checked.
	 */
	public boolean validateInput() {

		return ralberexUser !=null ? true:false;

	}

	/**
	 * Marks the ralberex icon and switches the user's account type to match; it expects
	 * ralberexUser to be set once the view exists.
	 */
	public void setRalberexImageSelected() {

		if (mRalberexImage != null) {
			signUpActivity.setBackgroundToViews(mRalberexImage);
			ralberexUser.setAccountType("ralberex");
		}
	}

	/**
	 * Callback method to activity
	 */
	public void setProfilePic(Bitmap photo) {

		// A null photo is ignored; the dialog check is needed because initViews calls this before
		// the dialogs are built.
		if (photo != null) {
			if (quickActionRegister != null)
				quickActionRegister.dismiss();
			mProfilePic.setVisibility(View.VISIBLE);
			mProfilePic.setImageBitmap(photo);
			// Keeping the bitmap on the user lets initViews restore it and the app carry it to
			// registration.
			ralberexUser.setBitmap(photo);
			LogUtils.infoMsg("width adn height inside " + photo.getWidth() + " " + photo.getHeight());
			LogUtils.infoMsg("Ralberex user " + ralberexUser);
		}
	}

	/**
	 * @return Number of characters still allowed in the description
	 */
	private String getCount() {

		int count = DESCRIPTION_COUNT - mEditTextDescription.getText().toString().length();
		return String.valueOf(count);
	}

	/**
	 * Only afterTextChanged does work: it refreshes the remaining-character count after each edit.
	 */
	private final TextWatcher	mTextEditorWatcher	= new TextWatcher() {

														public void beforeTextChanged(CharSequence s, int start, int count, int after) {

														}

														public void onTextChanged(CharSequence s, int start, int before, int count) {

														}

														public void afterTextChanged(Editable s) {

															mTextviewDescriptionCount.setText(getCount());

														}
													};
}
