/*
 * Screen where the logged-in user edits a profile description and picture. onCreateView inflates
 * the layout once and caches it. initViews reads stored preferences and wires the listeners,
 * initProfile styles the circular image, addQuickActionToRegister builds the camera/gallery
 * dialog, and getProfileData fetches the profile that updateHeaderDetails draws. A picture chosen
 * in that dialog returns through onActivityResult and handleCrop into ralberexUser. Tapping save
 * runs a progress-bar animation whose completion calls updateProfile, which sends the user to the
 * service, stores the returned image path and description in preferences and returns to the
 * current tab.
 */
package com.ralberex.app.profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseHomeFragment;
import com.ralberex.R;
import com.ralberex.app.callbacks.IProgressBarCallBack;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.ProfileCircularImageView;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.io.File;

public class EditProfileFragment extends BaseHomeFragment {

	private RelativeLayout rootView = null;

	private RelativeLayout mSave;

	private TextView mSaveText;

	private ProgressBar mSaveProgressBar;

	private TextView mTextviewDescriptionCount;

	private EditText mEditTextDescription;

	private ProfileCircularImageView mProfileImage;

	private RelativeLayout mMessageLayout;

	// -------------CLASS
	// STATIC------------------------------------------------------------------------------------------

	private static final int DESCRIPTION_COUNT = 87;

	// -----------------OBJECTS------------------------------------------
	private RalberexUser ralberexUser;

	/**
	 * Read from the "special" preference with "no" as default in initViews, which must therefore
	 * run before initProfile passes it to the profile image.
	 */
	private String isSpecialProfile = null;

	/**
	 * Read from preferences with "" as default; getProfileData passes it as both of its id
	 * arguments.
	 */
	private String userId = "";

	/**
	 * Stays -1 until the camera or gallery option is tapped; handleCrop applies the new bitmap
	 * only when this equals UPDATE_PIC.
	 */
	private int selectredOption = -1;

	private static int UPDATE_PIC = 0;

	private static int DAILY_PIC = 1;

	/**
	 * A tap does not save at once: it starts the AnimUtils progress animation, and the save
	 * happens only when mProgressFillCallback reports completion.
	 */
	private View.OnClickListener saveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			AnimUtils.updateSaveProgressBar(mSaveProgressBar, mProgressFillCallback);

		}
	};
	private RelativeLayout mRootRelativeLayout;

	/**
	 * Runs updateProfile once the save progress bar has filled.
	 */
	private IProgressBarCallBack mProgressFillCallback = new IProgressBarCallBack() {

		@Override
		public void onProgressComplete() {
			updateProfile();
		}
	};

	// -------------------------BACK
	// BUTTON---------------------------------------------------

	public Dialog quickActionRegister = null;

	/**
	 * Handles the back arrow and the edit icon; both are registered in initViews.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.backImageLeft:
				// Shows the tab bar again before handing control back through notifyTargetFragment
				// with the current tab.
				mActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
				notifyTargetFragment(0, mActivity.getCurrentTab(), null);
				break;

			case R.id.edit_icon:

				// The message overlay shown here is hidden again by the dialog's dismiss listener
				// or its cancel button.
				quickActionRegister.show();
				mMessageLayout.setVisibility(View.VISIBLE);

				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is cached in rootView and reused when the view is created again. On
		// reuse it is detached from its old parent first, because a View that already has a parent
		// cannot be added to another container.
		if (rootView == null) {
			/* Inflate view. */
			rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_edit_profile, container, false);

			getActivity().getWindow().setSoftInputMode(1024);
			// Pan mode shifts the window so the focused description field stays visible above the
			// keyboard.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			// -------------RESOURCE----------------------------------------
			resources = mActivity.getResources();

			// Order matters: initViews sets isSpecialProfile and the description views,
			// initProfile finds mProfileImage, and getProfileData then draws into that image.
			initViews();

			/* Initialize view. */

			initProfile();

			addQuickActionToRegister();

			getProfileData();

		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/* Initializes all views. */
	private void initViews() {

		userId = SharedPreferencesUtils.readString(mActivity, "userId", "");

		isSpecialProfile = SharedPreferencesUtils.readString(mActivity, "special", "no");

		TextView title = (TextView) rootView.findViewById(R.id.screen_title);
		title.setText(getString(R.string.edit_profile));
		ImageView imageViewClose = (ImageView) rootView.findViewById(R.id.backImageLeft);
		imageViewClose.setVisibility(View.VISIBLE);
		imageViewClose.setOnClickListener(mOnClickListener);

		mEditTextDescription = (EditText) rootView.findViewById(R.id.et_for_user_description);
		mEditTextDescription.setHorizontallyScrolling(false);
		mEditTextDescription.setMaxLines(Integer.MAX_VALUE);
		mTextviewDescriptionCount = (TextView) rootView.findViewById(R.id.tv_count_chars);

		mSave = (RelativeLayout) rootView.findViewById(R.id.hold_to_save);
		mSaveText = (TextView) rootView.findViewById(R.id.save);
		mSaveProgressBar = (ProgressBar) rootView.findViewById(R.id.hold_save_progress_bar);
		mSaveText.setText(getResources().getString(R.string.save));
		mSave.setOnClickListener(saveClickListener);

		rootView.findViewById(R.id.edit_icon).setOnClickListener(mOnClickListener);

		String description = SharedPreferencesUtils.readString(mActivity, "description", "");

		// The literal text "null" is treated like an empty value so it never appears as the user's
		// description.
		if (TextUtils.isEmpty(description) || description.equals("null")) {
			description = "";
		}

		mEditTextDescription.setText(description);

		// The watcher is attached after setText, so loading the stored text does not fire it; the
		// next line sets the first count by hand.
		mEditTextDescription.addTextChangedListener(mTextEditorWatcher);

		mTextviewDescriptionCount.setText(getCount());

	}

	/*
	 * Initializes user's profile view.
	 */

	private void initProfile() {

		mRootRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.rootrelative);
		mMessageLayout = (RelativeLayout) rootView.findViewById(R.id.message_layout);
		mProfileImage = (ProfileCircularImageView) rootView.findViewById(R.id.profile_pic);

		// Sets the application's profile tutorial step to 1.
		mActivity.app.setCurrentProfileTutorialStep(1);

		String gameMode = SharedPreferencesUtils.readString(mActivity, "game_mode", "off");

		mProfileImage.setGameMode(gameMode);
		mProfileImage.setSpecialProfil(isSpecialProfile);

		String gender = SharedPreferencesUtils.readString(mActivity, "gender", "male");

		// A gender value other than male or female leaves the image's default drawable unchanged.
		if (gender.equalsIgnoreCase("male")) {
			mProfileImage.setGender(R.drawable.male_profile);
		} else if (gender.equalsIgnoreCase("female")) {
			mProfileImage.setGender(R.drawable.female_profile);
		}

		// Picks one of four top paddings from two flags: whether the activity reports immersive
		// mode and whether game mode is "on".
		if (mActivity.hasImmersive(getActivity())) {
			if (gameMode.equalsIgnoreCase("on")) {
				setPaddingToViews((int) resources.getDimension(R.dimen.view_padding_software),
						(int) resources.getDimension(R.dimen.other_profile_pic_padding_software));
			} else {
				setPaddingToViews((int) resources.getDimension(R.dimen.view_padding_software),
						(int) resources.getDimension(R.dimen.other_profile_pic_padding_special));
			}
		} else {
			if (!gameMode.equalsIgnoreCase("on")) {
				setPaddingToViews((int) resources.getDimension(R.dimen.view_padding),
						(int) resources.getDimension(R.dimen.other_profile_pic_padding_special_normal));
			} else {
				setPaddingToViews((int) resources.getDimension(R.dimen.view_padding),
						(int) resources.getDimension(R.dimen.other_profile_pic_padding));
			}
		}

	}

	/**
	 * Only profilePicPadding is applied, as the root layout's top padding; the other three sides
	 * are set to 0.
	 */
	private void setPaddingToViews(int viewPadding, int profilePicPadding) {
		mRootRelativeLayout.setPadding(0, profilePicPadding, 0, 0);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void getProfileData() {
		/* Show ralberex progress view. */
		showRalberexProgress(rootView);

		// The default here is "", unlike initProfile's "male", so a missing preference leaves the
		// image drawable as initProfile set it.
		String gender = SharedPreferencesUtils.readString(mActivity, "gender", "");

		if (gender.equalsIgnoreCase("male")) {
			mProfileImage.setGender(R.drawable.male_profile);
		} else if (gender.equalsIgnoreCase("female")) {
			mProfileImage.setGender(R.drawable.female_profile);
		}

		// The callback ignores errorCode and reads the logged user's profile data from the service
		// instead of using the returned object.
		mActivity.app.getUserServices().getProfileData(userId, userId, new RalberexServices.IServiceCallBack() {

			@Override
			public void jobDone(byte errorCode, Object object) {
				/* Hide ralberex progress view. */
				dismissRalberexProgress(rootView);
				// If the service holds no profile, this is null and updateHeaderDetails returns
				// without drawing.
				ralberexUser = mActivity.app.getUserServices().getLoggedUserPofileData();
				updateHeaderDetails(ralberexUser);

			}
		});
	}

	/**
	 * Sets the profile image and the angle of its level-progress ring. At level 1, with tictacs at
	 * or below the current-level mark, the angle is tictacs/next*360: 50 of 200 gives 90.
	 * Otherwise it is the fraction of the span between the current-level and next-level marks:
	 * 1500 between 1000 and 2000 gives 180. The arithmetic is done in double, so equal marks give
	 * infinity or NaN rather than an exception.
	 */
	protected void updateHeaderDetails(RalberexUser user) {

		if (user == null)
			return;

		double nextLevelTickTocks = user.getNextLevelTictacs();
		double userTickTocks = user.getTictacs();
		double previousLevelTickTocks = user.getCurrentLevelTictacs();
		int levelNumber = user.getLevelNumber();

		double sweepAngle;
		if (userTickTocks <= previousLevelTickTocks && levelNumber == 1) {
			sweepAngle = userTickTocks / nextLevelTickTocks * 360;
		} else {
			sweepAngle = ((userTickTocks - previousLevelTickTocks) / (nextLevelTickTocks - previousLevelTickTocks))
					* 360;
		}
		mProfileImage.setAlpha(1.0F);
		mProfileImage.setVisibility(View.VISIBLE);
		mProfileImage.setImageUrl(user.getImagePath(), mActivity.app.getImageLoader());
		mProfileImage.measure(0, 0);

		// Reads the ralberexUser field rather than the user parameter; getProfileData passes that
		// same field. A special profile with game mode off always gets a full 360-degree ring.
		if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")
				&& ralberexUser.getGameMode().equalsIgnoreCase("off")) {
			mProfileImage.setSweepAngleOff(360.0F);
		} else {
			mProfileImage.setSweepAngle((float) sweepAngle);
		}

		mProfileImage.setAlpha(1.0F);
		mProfileImage.setVisibility(View.VISIBLE);
		mProfileImage.setImageUrl(user.getImagePath(), mActivity.app.getImageLoader());
		mProfileImage.measure(0, 0);

		if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")
				&& ralberexUser.getGameMode().equalsIgnoreCase("off")) {
			mProfileImage.setSweepAngleOff(360.0F);
		} else {
			mProfileImage.setSweepAngle((float) sweepAngle);
		}

	}

	/**
	 * The dialog is built once per cached view. The camera and gallery buttons set selectredOption
	 * before handing off to the activity, and their results return through onActivityResult.
	 */
	public void addQuickActionToRegister() {

		View view = mActivity.getLayoutInflater().inflate(R.layout.popup_take_pic, null);

		quickActionRegister = mActivity.getQuickActionDialog(view);

		TextView camera = (TextView) quickActionRegister.findViewById(R.id.open_camera);

		TextView gallery = (TextView) quickActionRegister.findViewById(R.id.open_gallery);

		TextView cancel = (TextView) quickActionRegister.findViewById(R.id.alert_cancel);

		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectredOption = UPDATE_PIC;
				mActivity.onClickCamera();

			}
		});

		gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectredOption = UPDATE_PIC;
				mActivity.onClickCustomGallery();

			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMessageLayout.setVisibility(View.GONE);
				quickActionRegister.dismiss();
			}
		});

		// Every way of closing the dialog hides the message overlay, not only the cancel button.
		quickActionRegister.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				mMessageLayout.setVisibility(View.GONE);
			}
		});

	}

	/* Loads the cropped image and updates the profile picture. */

	public void handleCrop(Intent data) {
		quickActionRegister.dismiss();

		// The bitmap written by the crop step to a fixed file in the external cache is preferred.
		// The "data" byte-array extra is used only when that file does not decode.
		String filePath = mActivity.getExternalCacheDir() + File.separator + "temporary_holder.png";
		Bitmap thumbnail = BitmapFactory.decodeFile(filePath);

		if (thumbnail == null) {
			if (data != null && data.hasExtra("data")) {
				byte[] byteArray = data.getByteArrayExtra("data");

				thumbnail = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

			}
		}

		mMessageLayout.setVisibility(View.GONE);

		// If neither source decodes, thumbnail is null and a null bitmap is stored on the user and
		// shown.
		if (selectredOption == UPDATE_PIC) {
			ralberexUser.setBitmap(thumbnail);
			mProfileImage.setImageBitmap(thumbnail);
			mMessageLayout.setVisibility(View.GONE);
		}
	}

	/*
	 * After getting the result from the device related operations like gallery
	 * selection/ captured image the same is sent to be cropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String mediaFilePath = "";
		super.onActivityResult(requestCode, resultCode, data);

		LogUtils.infoMsg("profilefragment    result code   : " + resultCode + "   request code : " + requestCode);

		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			// The activity's result carries an "imagePath" extra, which is passed on to be
			// cropped. Any exception, such as a null intent, is caught and printed.
			case 100:

				try {
					if (data.getExtras().containsKey("imagePath")) {
						mediaFilePath = data.getStringExtra("imagePath");
						mActivity.mImageCaptureUri = Uri.fromFile(new File(mediaFilePath));
						if (mActivity.mImageCaptureUri != null) {
							mActivity.doCrop(mediaFilePath);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
				break;

			// Crop results go to handleCrop, which reads the cached crop file or the intent's
			// bytes.
			case 110:
				try {
					File f = new File(mediaFilePath);

					handleCrop(data);

					if (f.exists())
						f.delete();

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 120:

				try {

					File file = new File(mediaFilePath);
					handleCrop(data);

					if (file.exists())
						file.delete();

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			}

		} else if (resultCode == Activity.RESULT_CANCELED) {
			LogUtils.infoMsg("Cancelled");
		}

		// These request codes are checked outside the RESULT_OK branch, so they run for any result
		// code. Each records an invite event, and the first also forwards the result to the
		// activity's facebook object.
		if (requestCode == 64206) {
			mActivity.facebook.onActivityResult(requestCode, resultCode, data);
			BKRalberexUserInfo.createInviteByEvent("facebook", "Profile", "Invite_to_app");
		} else if (requestCode == 5) {
			BKRalberexUserInfo.createInviteByEvent("googlePlus", "Profile", "Invite_to_app");
		}
		
		// The tab bar is made visible after every result, whatever its code.
		mActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);

	}

	// ---------------Update profile-----------------------

	private void updateProfile() {

		// Without loaded profile data the save does nothing: no progress view and no request.
		if (ralberexUser != null) {
			// --------------RALBEREX PROGRESS-------------------
			showRalberexProgress(rootView);

			// Trims the text and collapses each run of whitespace to one space, so "  hi \n there
			// " becomes "hi there".
			String description = mEditTextDescription.getText().toString().trim().replaceAll("\\s+", " ");
			ralberexUser.setDescription(description);

			// The same call uploads the description and any bitmap set by handleCrop.
			mActivity.app.getUserServices().updateProfilePic(ralberexUser.getId(), ralberexUser,
					new RalberexServices.IServiceCallBack() {

				@Override
				public void jobDone(byte errorCode, Object object) {

					// 100 is treated as success. Any other code hides the progress view, shows the
					// activity's error dialog and leaves the stored preferences unchanged.
					if (errorCode != 100) {
						dismissRalberexProgress(rootView);
						mActivity.showErrorDailog(errorCode, object);
						return;
					}
					LogUtils.infoMsg("Updated image path is " + ralberexUser.getImagePath());

					// Stored so that initViews shows the saved description the next time the
					// screen is built.
					SharedPreferencesUtils.writeString(mActivity, "profilePath",
							ralberexUser.getImagePath());
					SharedPreferencesUtils.writeString(mActivity, "description",
							ralberexUser.getDescription());

					/* Loads the mProfileImage of the user the image fetched. */
					mProfileImage.setImageUrl(ralberexUser.getImagePath(), mActivity.app.getImageLoader());

					// ----------------------HIDE RALBEREX PROGRESS---------------------------------------------------
					dismissRalberexProgress(rootView);
					mActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
					// Hands control back the same way as the back button once the save succeeds.
					notifyTargetFragment(0, mActivity.getCurrentTab(), null);

				}
			});

		}

	}

	/* TextWathcher that measures the length of the newly changed descripton. */
	private final TextWatcher mTextEditorWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		// The remaining-character label is recomputed after every edit.
		public void afterTextChanged(Editable s) {
			mTextviewDescriptionCount.setText(getCount());

		}
	};

	/*
	 * To get the length of the description user describes them self in.
	 */
	private String getCount() {
		// Nothing here limits the length, so the result goes negative once the text passes 87
		// characters: 10 characters give "77" and 90 give "-3".
		int count = DESCRIPTION_COUNT - mEditTextDescription.getText().toString().length();
		return String.valueOf(count);
	}
}
