/*
 * Base fragment for the app's tabbed screens, giving subclasses shared UI and navigation helpers.
 * onCreateView reads the host BaseFragmentActivity into mActivity and resources, so every helper
 * that uses them needs onCreateView to have run first. Other helpers show and remove a progress
 * spinner, build share choosers, truncate text views behind a clickable "more" or "less" span,
 * push profile screens onto the current tab, and pass results back to a target fragment through
 * onActivityResult. The comparators order alarms by the string value of their next alarm date.
 */
package com.ralberex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.app.HistoryTrackActivity;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.profile.ProfileScreenFragmentTest;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.Review;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.gallery.CropSquareTransformation;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the three constant interfaces so subclasses can use their constants unqualified.
 */
public class BaseHomeFragment extends Fragment implements RalberexConstants,DatabaseConstants, CloudConstants {

	/**
	 * Set in onCreateView only when the host is a BaseFragmentActivity; null otherwise.
	 */
	protected Resources.Theme theme;

	protected TypedValue typedValue;

	/**
	 * Host activity cast once in onCreateView; stays null if the host is another activity type.
	 */
	public BaseFragmentActivity mActivity;

	/**
	 * Last layout passed to showRalberexProgress.
	 */
	public RelativeLayout mContainer = null;

	/**
	 * Spinner most recently created by showRalberexProgress; it is replaced, never reused, on the
	 * next call.
	 */
	public ProgressBar mRalberexProgress;

	protected boolean isGettingBuddies = false;

	protected Resources resources = null;

	/**
	 * Dialog built by addQuickActionToRemove; each call overwrites it.
	 */
	public Dialog quickActionRegister = null;

	/**
	 * Dialog built by addQuickActionToAccept; neither of its button handlers dismisses it.
	 */
	public Dialog quickActionAccept = null;

	/**
	 * Returns the superclass result, so subclasses must inflate their own view; they should call
	 * this first so mActivity and resources are set.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() instanceof BaseFragmentActivity) {
			mActivity = (BaseFragmentActivity) getActivity();
			// Hides or shows the tab bar on every view creation, so the flag read here decides
			// bottom-bar visibility for each screen as it appears.
			if (mActivity.app.isBottomBarNotRequired()) {
				if (mActivity.mTabHost != null) {
					mActivity.mTabHost.getTabWidget().setVisibility(View.GONE);
				}
			} else {
				if (mActivity.mTabHost != null) {
					mActivity.mTabHost.getTabWidget().setVisibility(View.VISIBLE);
				}
			}
			typedValue = new TypedValue();
			theme = mActivity.getTheme();
			// Any progress dialog left open by the previous screen is closed once the new fragment
			// builds its view.
			mActivity.dismissProgressDialog();
			resources = mActivity.getResources();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Wires the close cross in a screen header; reads the resources field, so it must run after
	 * onCreateView.
	 */
	public void setRootView(View rootView) {
		ImageView crossImage = (ImageView) rootView.findViewById(R.id.crossimageLeft);
		TextView titleText = (TextView) rootView.findViewById(R.id.screen_title);
		// The cross shows only when the bottom bar is hidden, a start position other than -1 is
		// set, the title matches neither of two strings, and the fragment in realtabcontent has no
		// "AlarmFinal" in its simple class name.
		if (getActivity() instanceof BaseFragmentActivity && ((BaseFragmentActivity) getActivity()).app.isBottomBarNotRequired()
				&& ((BaseFragmentActivity) getActivity()).app.getStartFragmentPosition() != -1 && titleText != null && !titleText.getText().toString().equalsIgnoreCase(getString(R.string.popular_cuckuus))
				&& !titleText.getText().toString().equalsIgnoreCase(getString(R.string.add_friends)) && !((BaseFragmentActivity) getActivity()).getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass().getSimpleName().contains("AlarmFinal")) {
			if (crossImage != null) {
				crossImage.setVisibility(View.VISIBLE);
				// Caps the title width so it leaves room for the cross image.
				titleText.setMaxWidth((int) resources.getDimension(R.dimen.chat_image_height));
			}
		}
		// The click handler is attached even when the cross stayed hidden, except on a screen
		// titled with the facebook_friends string.
		if (crossImage != null && titleText != null && !titleText.getText().toString().equalsIgnoreCase(getString(R.string.facebook_friends))) {
			crossImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((BaseFragmentActivity) getActivity()).popFragmentsFromStackTo(((BaseFragmentActivity) getActivity()).getCurrentTab());
					((BaseFragmentActivity) getActivity()).popFragments(((BaseFragmentActivity) getActivity()).getCurrentTab());

				}
			});
		}
	}

	public void onDestroyView() {
		super.onDestroyView();
		// Closes the keyboard as each screen's view goes away, so it does not stay over the next
		// screen.
		hideSoftKeyBoard();
	}

	/**
	 * Default for back handling; subclasses override it and return true when they have consumed
	 * the press.
	 */
	public boolean onBackPressed() {
		return false;

	}

	/**
	 * Ends any timed event of the same name before starting a new timed one, so calling this again
	 * restarts the timing instead of nesting it.
	 */
	public void createFlurryScreenEvent(String screen) {
		FlurryAgent.endTimedEvent(screen);
		FlurryAgent.logEvent(screen, true);
	}

	public void closeFlurryEvent(String screen) {
		FlurryAgent.endTimedEvent(screen);
	}

	/**
	 * Shows a centred, tinted spinner over root and disables root; a spinner from an earlier call
	 * is removed from the container first so only one is shown.
	 */
	public void showRalberexProgress(RelativeLayout root) {
		mContainer = root;
		if (mContainer != null) {
			if (mRalberexProgress != null) {
				mContainer.removeView(mRalberexProgress);
			}
			mRalberexProgress = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
			root.setEnabled(false);
			// MULTIPLY blends the blue colour into the spinner's drawable instead of replacing its
			// shape.
			mRalberexProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue_color), PorterDuff.Mode.MULTIPLY);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mContainer.addView(mRalberexProgress, layoutParams);
		}
	}

	/**
	 * Removes the spinner from root; root is the caller's layout, not mContainer, so callers pass
	 * the same layout they gave to showRalberexProgress.
	 */
	public void dismissRalberexProgress(RelativeLayout root) {
		if (root != null && mRalberexProgress != null) {
			root.removeView(mRalberexProgress);
		}
	}

	/**
	 * Does nothing unless a view has focus and the input method is active and accepting text.
	 */
	public void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (getActivity().getCurrentFocus() != null) {
			if (imm.isActive() && imm.isAcceptingText()) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), 0);
			}
		}
	}

	public String[] getStringArray(int array) {
		return getResources().getStringArray(array);
	}

	/**
	 * True for large or extra-large screens; 4 is the platform's extra-large size value within the
	 * screen layout size mask.
	 */
	public static boolean isTablet(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	/**
	 * Offers the share text to mail and messaging apps only.
	 */
	protected void sendImagetoMail(Activity activity) {
		// Builds one chooser from per-package intents so that only the matched apps are offered.
		List<Intent> targetShareIntents = new ArrayList<Intent>();
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The second setType replaces text/plain, so the package query lists apps that accept
		// image/jpeg sends; the intents built below still send text/plain.
		shareIntent.setType("image/jpeg");
		List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(shareIntent, 0);

		for (ResolveInfo resInfo : resInfos) {
			String packageName = resInfo.activityInfo.packageName;
			// Package names are matched by substring, so any package containing one of these
			// fragments qualifies.
			if (packageName.contains("com.google.android.gm") || packageName.contains("com.google.android.talk") || packageName.contains("mms") || packageName.contains("com.android.email")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_to_share, "www.sample-host.example/download/"));
				intent.setPackage(packageName);
				targetShareIntents.add(intent);
			}
		}
		// With no matching app, nothing is started.
		if (targetShareIntents.isEmpty()) {
			return;
		}
		// The first intent becomes the chooser's main target and the rest are added as initial
		// intents; removing it first keeps it from appearing twice.
		Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "invite more buddies");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));

		startActivity(chooserIntent);
	}

	/**
	 * Same chooser build as sendImagetoMail but inverted: every app that accepts image sends is
	 * offered unless its package name contains one of the three excluded fragments.
	 */
	protected void shareDataToOthers() {
		List<Intent> targetShareIntents = new ArrayList<Intent>();
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setType("image/jpeg");
		List<ResolveInfo> resInfos = mActivity.getPackageManager().queryIntentActivities(shareIntent, 0);
		String[] message = { "" };
		ArrayList<RalberexUser> users = new ArrayList<RalberexUser>();
		RalberexUser user = mActivity.loggedinUser();
		// Marks the object returned by loggedinUser as creator before the share list is built.
		user.setIsCreator("yes");
		users.add(user);
		for (ResolveInfo resInfo : resInfos) {
			String packageName = resInfo.activityInfo.packageName;
			if (!packageName.contains("twitter") && !packageName.contains("facebook") && !(packageName.contains("plus"))) {
				SharedPreferencesUtils.readString(mActivity, "name", "");
				// The message is the same for every package, so message[0] ends up holding the
				// text of the last matched app.
				message[0] = getString(R.string.text_to_share, "www.sample-host.example/download/");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, message[0]);
				intent.setPackage(packageName);
				targetShareIntents.add(intent);
			}
		}
		if (targetShareIntents.isEmpty()) {
			return;
		}
		Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), getString(R.string.invite_more_buddies));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));
		startActivity(chooserIntent);
	}

	/**
	 * Like shareDataToOthers, but packages containing "twitter" are allowed and get an explicit
	 * component naming the resolved activity.
	 */
	protected void shareDataToOthersWithTwitter() {
		List<Intent> targetShareIntents = new ArrayList<Intent>();
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setType("image/jpeg");
		List<ResolveInfo> resInfos = mActivity.getPackageManager().queryIntentActivities(shareIntent, 0);
		String[] message = { "" };
		ArrayList<RalberexUser> users = new ArrayList<RalberexUser>();
		RalberexUser user = mActivity.loggedinUser();
		user.setIsCreator("yes");
		users.add(user);
		for (ResolveInfo resInfo : resInfos) {
			String packageName = resInfo.activityInfo.packageName;
			if (!packageName.contains("facebook") && !(packageName.contains("plus"))) {
				SharedPreferencesUtils.readString(mActivity, "name", "");
				message[0] = getString(R.string.text_to_share, "www.sample-host.example/download/");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, message[0]);
				intent.setPackage(packageName);
				// setComponent pins the exact resolved activity in that package; the other
				// packages keep only their package restriction.
				if (packageName.contains("twitter")) {
					intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
				} else {
					intent.setPackage(packageName);
				}
				targetShareIntents.add(intent);
			}
		}
		if (targetShareIntents.isEmpty()) {
			return;
		}
		Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), getString(R.string.invite_more_buddies));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));
		startActivity(chooserIntent);
	}

	/**
	 * Writes the bitmap as a JPEG to the external storage root and returns a content URI for it.
	 */
	public Uri getAlarmImageUri(Bitmap bm) {
		// The file name is the current time in milliseconds, so two calls in the same millisecond
		// would write the same file.
		String fullPath = Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis() + ".jpeg";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fullPath);
			// Quality 75 on the 0 to 100 JPEG scale.
			bm.compress(Bitmap.CompressFormat.JPEG, 75, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			// On a write failure the error is only printed and a URI for the path is still
			// returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The authority is the package name plus ".fileprovider"; it must match a FileProvider
		// declared for this package or getUriForFile throws.
		return FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", new File(fullPath));
	}

	/**
	 * Points the activity's googlePlusImpl at the activity before asking it to invite with the
	 * formatted share text.
	 */
	public void shareDatatoGooglePlus(BaseFragmentActivity activity) {
		activity.googlePlusImpl.setContext(activity);
		activity.googlePlusImpl.invite(getString(R.string.google_text_to_share, "www.sample-host.example/download/"));

	}

	/**
	 * Delivers a result to the target fragment as RESULT_OK after popping fragments by otag; does
	 * nothing when no target is set.
	 */
	public void notifyTargetFragment(int requestCode, String otag, Object object) {
		try {
			Fragment targetFrag = getTargetFragment();
			if (targetFrag != null) {
				mActivity.popFragments(otag);
				Intent i = null;
				if (object != null) {
					// Reuses the activity's own intent as the result carrier, so the extras are
					// added to that intent.
					i = getActivity().getIntent();
					// The object must be a Bundle; anything else throws a ClassCastException,
					// which the catch below prints before the result is delivered.
					i.putExtras((Bundle) object);
				}
				// With a null object the target receives a null intent.
				targetFrag.onActivityResult(requestCode, Activity.RESULT_OK, i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same delivery as the overload above, but no fragments are popped first.
	 */
	public void notifyTargetFragment(int requestCode, Object object) {
		try {
			Fragment targetFrag = getTargetFragment();
			if (targetFrag != null) {
				Intent i = null;
				if (object != null) {
					i = getActivity().getIntent();
					i.putExtras((Bundle) object);
				}
				targetFrag.onActivityResult(requestCode, Activity.RESULT_OK, i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the array_ok string array from resources.
	 */
	public String[] actionOK() {
		String[] ok = getResources().getStringArray(R.array.array_ok);
		return ok;
	}

	/**
	 * Ascending order by the next alarm date string, ignoring case; the order follows the
	 * characters, not parsed dates.
	 */
	public class SortPopularAlarmComparator implements Comparator<RalberexAlarm> {

		public int compare(RalberexAlarm lhs, RalberexAlarm rhs) {
			int comparison = lhs.getNextAlarmDate().compareToIgnoreCase(rhs.getNextAlarmDate());
			return comparison;
		}
	}

	/**
	 * Swaps the operands, so alarms sort by next alarm date string in descending order.
	 */
	public class SortHistoryAlarmComparator implements Comparator<RalberexAlarm> {
		@Override
		public int compare(RalberexAlarm lhs, RalberexAlarm rhs) {
			int comparison = rhs.getNextAlarmDate().compareToIgnoreCase(lhs.getNextAlarmDate());
			return comparison;
		}
	}

	/**
	 * Same ascending string order as SortPopularAlarmComparator.
	 */
	public class SortSearchAlarmComparator implements Comparator<RalberexAlarm> {
		@Override
		public int compare(RalberexAlarm lhs, RalberexAlarm rhs) {
			int comparison = lhs.getNextAlarmDate().compareToIgnoreCase(rhs.getNextAlarmDate());
			return comparison;
		}
	}

	/**
	 * Orders maps by their "nextAlarmDate" value, ascending, ignoring case; a map without that key
	 * throws NullPointerException.
	 */
	public class SortAlarmComparator implements Comparator<HashMap<String, String>> {
		public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
			int comparison = lhs.get("nextAlarmDate").compareToIgnoreCase(rhs.get("nextAlarmDate"));
			return comparison;
		}
	}

	/**
	 * Truncates tv after layout and appends a clickable expandText; maxLine 3 gives the collapsed
	 * view, -1 the expanded one. The tag holds the full text so each toggle can restore it.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {
		// The tag is set only once, so later calls keep the untruncated text even after tv shows a
		// shortened one.
		if (tv.getTag() == null) {
			tv.setTag(tv.getText());
		}
		ViewTreeObserver vto = tv.getViewTreeObserver();
		// Line counts are valid only after layout, so the work waits for the next global layout
		// pass.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				tv.getViewTreeObserver();
				// The listener removes itself on its first run, so each call truncates once; the
				// older remove method is used below the Jelly Bean API level.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				LogUtils.infoMsg("Max line" + maxLine + "--- LineCount" + tv.getLineCount());
				// For any nonzero maxLine, fewer than 4 lines means nothing is cut and plain text
				// is set, which also clears earlier spans; this check runs before the
				// maxLine-based branches.
				if (maxLine != 0 && tv.getLineCount() < 4) {
					tv.setText(tv.getText().toString());
				} else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
					int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
					if (lineEndIndex < expandText.length()) {
						String text = tv.getText().subSequence(0, lineEndIndex) + " ... " + expandText;
						tv.setText(text);
					} else {
						// Example: line end 120 and a 9-character expandText give 112, so 112
						// characters plus "... " and expandText are kept; if the result is not
						// positive the text is left unchanged.
						int endIndex = lineEndIndex - expandText.length() + 1;
						if (endIndex > 0) {
							String text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + "... " + expandText;
							tv.setText(text);
						}
					}
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					// Reads the shortened text back from tv and sets it again with the clickable
					// expandText span added.
					tv.setText(addClickablePartTextViewResizable(tv.getText().toString(), tv, maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);
				} else {
					// Expanded case (e.g. maxLine -1 with 4 or more lines): the full text is kept
					// and expandText is appended after a space.
					int lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
					String text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
					tv.setText(text);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					tv.setText(addClickablePartTextViewResizable(tv.getText().toString(), tv, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);
				}
				// Leaves link handling to the activity's navigateToUrl once the text has been
				// rebuilt.
				mActivity.navigateToUrl(tv);
			}
		});
	}

	/**
	 * Styles and links the last occurrence of spanableText, spanning 9 characters from its start;
	 * text without spanableText is returned unstyled.
	 */
	private SpannableStringBuilder addClickablePartTextViewResizable(final String str, final TextView tv, final int maxLine, final String spanableText, final boolean viewMore) {
		String str1 = str;
		SpannableStringBuilder ssb = new SpannableStringBuilder(str1);
		if (str1.contains(spanableText)) {
			ssb.setSpan(new TextAppearanceSpan(mActivity, R.style.blue_bold_style), str1.lastIndexOf(spanableText), str1.lastIndexOf(spanableText) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ssb.setSpan(new CustomClickableSpan() {
				@Override
				public void onClick(View widget) {
					// Each click restores the full text from the tag and calls
					// makeTextViewResizable again with the opposite mode, so collapse and expand
					// keep alternating.
					if (viewMore) {
						tv.setLayoutParams(tv.getLayoutParams());
						tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
						tv.invalidate();
						makeTextViewResizable(tv, -1, mActivity.getResources().getString(R.string.view_less), false);
					} else {
						tv.setLayoutParams(tv.getLayoutParams());
						tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
						tv.invalidate();
						makeTextViewResizable(tv, 3, mActivity.getResources().getString(R.string.view_more), true);
					}
				}
			}, str1.lastIndexOf(spanableText), str1.lastIndexOf(spanableText) + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(ssb);
			tv.setMovementMethod(LinkMovementMethod.getInstance());

		}
		return ssb;
	}

	/**
	 * Opens the profile screen on the current tab unless the user is null or has the stored
	 * "userId" (compared ignoring case).
	 */
	public void navigateToFragment(RalberexUser ralberexUser) {
		String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
		if (ralberexUser != null && !ralberexUser.getId().equalsIgnoreCase(userId)) {
			ProfileScreenFragmentTest screenFragment = new ProfileScreenFragmentTest();
			Bundle bundle = new Bundle();
			bundle.putSerializable("ralberexUser", ralberexUser);
			screenFragment.setArguments(bundle);
			mActivity.pushFragments(mActivity.getCurrentTab(), screenFragment, true, true);

		}
	}

	/**
	 * Like navigateToFragment, but checks the network first and sets targetFragment with request
	 * code 0 so the profile screen can report back.
	 */
	public void onProfileListItemClick(RalberexUser ralberexUser, Fragment targetFragment) {

		if (NetworkUtils.isNetworkAvailable(mActivity)) {
			if (ralberexUser != null) {
				LogUtils.infoMsg("ID ::" + ralberexUser.getId());
				String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
				SharedPreferencesUtils.readString(mActivity, "ralberexId", "");
				if (!ralberexUser.getId().equalsIgnoreCase(userId)) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("ralberexUser", ralberexUser);
					ProfileScreenFragmentTest screenFragment = new ProfileScreenFragmentTest();
					screenFragment.setArguments(bundle);
					screenFragment.setTargetFragment(targetFragment, 0);
					mActivity.pushFragments(mActivity.getCurrentTab(), screenFragment, true, true);
				}
			}
		} else {
			// With no network, the activity's error dialog is shown with code 1 and no profile is
			// opened.
			mActivity.showErrorDailog((byte) 1, null);
		}
	}

	/**
	 * Link span that opens HistoryTrackActivity and passes the link URL as the "Bundle" extra.
	 */
	private class CustomerTextClick extends ClickableSpan {

		private String mUrl;

		CustomerTextClick(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			Intent intent2 = new Intent(mActivity, HistoryTrackActivity.class);
			intent2.putExtra("Bundle", mUrl);
			mActivity.startActivity(intent2);
		}
	}

	/**
	 * a clickable span drawn without underline
	 */
	class CustomClickableSpan extends ClickableSpan {
		/**
		 * Turning off the underline is the only change to how the span is drawn; click behaviour
		 * comes from the anonymous subclasses.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
		}
	}

	/**
	 * Replaces the contents of container through the fragment manager that holds this fragment.
	 */
	public void pushNestedFragments(int container, Fragment fragment) {
		FragmentManager fManager = getFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		ft.replace(container, fragment);
		// Allowing state loss lets the commit run after the activity has saved its state, but the
		// change may then be lost on restore.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Builds the remove-buddy popup: remove closes it and asks the activity to remove the user as
	 * a "buddy"; cancel only closes it.
	 */
	public void addQuickActionToRemove(final RalberexUser ralberexUser, final IAlertCallBack callBack) {
		final View view = getActivity().getLayoutInflater().inflate(R.layout.popup_remove_buddy, null);
		quickActionRegister = mActivity.getQuickActionDialog(view);

		final TextView remove = (TextView) quickActionRegister.findViewById(R.id.remove);
		final TextView cancel = (TextView) quickActionRegister.findViewById(R.id.alert_cancel);

		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before removeBuddy runs, so it is gone before any result
				// reaches the callback.
				quickActionRegister.cancel();
				mActivity.removeBuddy(ralberexUser, "buddy", callBack);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quickActionRegister.dismiss();

			}
		});

	}

	/**
	 * Builds the accept popup; accept reports true and reject reports false to the callback, if
	 * one is given.
	 */
	public void addQuickActionToAccept(final RalberexUser ralberexUser, final IAlertCallBack callBack) {
		final View view = getActivity().getLayoutInflater().inflate(R.layout.popup_accept, null);
		quickActionAccept = mActivity.getQuickActionDialog(view);

		final TextView ubAccept = (TextView) quickActionAccept.findViewById(R.id.accept);
		final TextView ubReject = (TextView) quickActionAccept.findViewById(R.id.reject);

		ubAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.callback(true);
				}
			}
		});

		ubReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.callback(false);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds new options on each call: a placeholder while loading and for empty URIs, memory and
	 * disk caching, power-of-two downsampling, a 100 ms delay, and a square-crop post-processor.
	 */
	public DisplayImageOptions getDisplayOptions() {
		return new DisplayImageOptions.Builder().resetViewBeforeLoading(true).showImageOnLoading(R.drawable.rectangle_transparent_black).showImageForEmptyUri(R.drawable.rectangle_transparent_black).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888)
				.delayBeforeLoading(100).postProcessor(new CropSquareTransformation()).build();
	}

	/**
	 * Reviews over 100 characters are cut to their first 80 plus " ... view more "; shorter ones
	 * are shown whole.
	 */
	public void viewMore(final TextView tv, final Review review, final IAlertCallBack callBack) {
		String rev = review.getReviewText();
		if (rev.length() > 100) {
			rev = rev.substring(0, 80).concat(" ... view more ");
			tv.setText(rev);
			SpannableString spannableString = new SpannableString(rev);
			// For the cut text, "view more" starts at index 85 (80 + 5) and the 9-character span
			// ends at 94.
			spannableString.setSpan(new TextAppearanceSpan(mActivity, R.style.blue_bold_style), rev.lastIndexOf("view more"), rev.lastIndexOf("view more") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			spannableString.setSpan(new CustomClickableSpan() {
				@Override
				public void onClick(View widget) {
					// The click expands the text, marks the review expanded and notifies the
					// callback, which viewLess also notifies, so one click reports twice.
					viewLess(tv, review, callBack);
					review.setExpanded(true);
					if (callBack != null) {
						callBack.callback(true);
					}
				}
			}, rev.lastIndexOf("view more"), rev.lastIndexOf("view more") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(spannableString);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			// The callback also runs whenever the collapsed text is built, not only on clicks.
			if (callBack != null) {
				callBack.callback(true);
			}
		} else {
			tv.setText(rev);
		}
	}

	/**
	 * Shows the whole review with " view less" appended; clicking that span collapses it through
	 * viewMore.
	 */
	public void viewLess(final TextView tv, final Review review, final IAlertCallBack callBack) {
		String rev = review.getReviewText();
		// For a review of length n, "view less" starts at n + 1.
		rev = rev.concat(" view less");
		tv.setText(rev);
		SpannableString spannableString = new SpannableString(rev);
		spannableString.setSpan(new TextAppearanceSpan(mActivity, R.style.blue_bold_style), rev.lastIndexOf("view less"), rev.lastIndexOf("view less") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new CustomClickableSpan() {
			@Override
			public void onClick(View widget) {
				viewMore(tv, review, callBack);
				review.setExpanded(false);
				if (callBack != null) {
					callBack.callback(true);
				}
			}
		}, rev.lastIndexOf("view less"), rev.lastIndexOf("view less") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(spannableString);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		if (callBack != null) {
			callBack.callback(true);
		}
	}

	/**
	 * Adds a CustomerTextClick over each URL span's range in a copy of the text; the copied URL
	 * spans stay in place.
	 */
	public void navigateToUrl(TextView textView) {
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = textView.getText();
		// Non-spannable text is left as is, apart from the movement method set above.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) textView.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);

			for (URLSpan url : urls) {
				CustomerTextClick myURLSpan = new CustomerTextClick(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(style);
		}
	}
}
