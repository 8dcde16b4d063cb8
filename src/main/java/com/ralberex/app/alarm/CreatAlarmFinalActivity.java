/*
 * Collects the last details of a new alarm, or edits an existing one, then sends the alarm to the
 * server through createAlarmOfType. The alarm arrives serialized from the content step, or with
 * ralberex_update set for an edit. Its time can be changed by going back to step 1, which returns
 * through onNewIntent. Ringtone, buddies and contacts are picked in other screens, whose answers
 * come back through a headless target fragment or onActivityResult and are stored in fields sent
 * at save time. The running upload is kept in createAlarmOfType so back can cancel it, and
 * handleAlarmResponse clears it when the server answers.
 */
package com.ralberex.app.alarm;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseFragmentActivity;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.alarm.create.CreateAlarmTypeActivity;
import com.ralberex.model.CloudAdapter;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.Ringtone;
import com.ralberex.model.services.AlarmService;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.Constants;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.UtilsMethods;

import java.util.HashMap;

/**
 * Step 3 of creating an alarm (name, description, ringtone, privacy, buddies), or the editing of an own alarm;
 * creates or updates it on the server with the upload progress shown.
 */
public class CreatAlarmFinalActivity extends BaseFragmentActivity {

	/** Upload progress of the alarm and its content, in percent. */
	public interface ProgressCallBack {
		/**
		 * Receives the upload progress in percent; this activity only logs it.
		 */
		void onProgressUpdate(int progress);
	}

	private RalberexAlarm ralberexAlarm;
	/**
	 * True when editing an alarm; it locks the time, skips sending media and changes where the
	 * screen goes after saving.
	 */
	private boolean isUpdate = false;
	private RelativeLayout rootLayout;
	private EditText mAlarmNameEd, mAlarmDescEd;
	private TextView mTimeText, mRingtoneText, mPrivacyType, mInviteText;
	private ImageView mPrivacyImage;
	private View mRingtoneContainer;
	/**
	 * privacyType is "public" or "secret"; inviteBuddies is the comma-separated list returned by
	 * the invite screen.
	 */
	private String privacyType = "public", ringtoneId = "", inviteBuddies = "", inviteType = "";
	private String smsMessage = "";
	/**
	 * Non-null only while a save request is running; onBackPressed uses it to cancel that request.
	 */
	private CloudAdapter.postMultipartWithProgress createAlarmOfType = null;
	private RingtoneTargetFragment mRingtoneTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppTheme();
		setContentView(R.layout.activity_create_alarm_final);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ralberexAlarm = (RalberexAlarm) bundle.getSerializable("ralberexAlarm");
			isUpdate = bundle.getBoolean("ralberex_update", false);
		}
		if (ralberexAlarm == null) {
			ralberexAlarm = new RalberexAlarm();
		}
		// The fragment is looked up by tag first, so after recreation the restored target is
		// reused instead of a second one being added.
		mRingtoneTarget = (RingtoneTargetFragment) getSupportFragmentManager().findFragmentByTag("ringtone_target");
		if (mRingtoneTarget == null) {
			mRingtoneTarget = new RingtoneTargetFragment();
			getSupportFragmentManager().beginTransaction().add(mRingtoneTarget, "ringtone_target").commit();
		}
		initViews();
		setAlarmData();
	}

	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.container);
		TextView title = (TextView) findViewById(R.id.screen_title);
		title.setText(getString(isUpdate ? R.string.update_ralberex : R.string.create_new));
		TextView save = (TextView) findViewById(R.id.alarm_duration);
		save.setText(getString(R.string.save));
		save.setTextColor(getResources().getColor(R.color.blue_color));
		save.setOnClickListener(clickListener);
		findViewById(R.id.crossimageLeft).setOnClickListener(clickListener);
		mAlarmNameEd = (EditText) findViewById(R.id.alarm_name);
		mAlarmDescEd = (EditText) findViewById(R.id.alarm_desc_name);
		mTimeText = (TextView) findViewById(R.id.timetext);
		mTimeText.setOnClickListener(clickListener);
		mRingtoneText = (TextView) findViewById(R.id.ringtone_type);
		mRingtoneText.setText(getString(R.string.choose_ringtone));
		findViewById(R.id.ringtone_layout).setOnClickListener(clickListener);
		mRingtoneContainer = findViewById(R.id.realtabcontent);
		mPrivacyType = (TextView) findViewById(R.id.privacytext);
		mPrivacyImage = (ImageView) findViewById(R.id.privacyimage);
		findViewById(R.id.privacylayout).setOnClickListener(clickListener);
		mInviteText = (TextView) findViewById(R.id.invitetext);
		mInviteText.setText(getString(R.string.invite));
		mInviteText.setOnClickListener(clickListener);
		findViewById(R.id.contacts).setOnClickListener(clickListener);
		// Solo alarms have no buddies, so the invite row is hidden.
		if (isSolo()) {
			findViewById(R.id.invitelayout).setVisibility(View.GONE);
		}
	}

	private void setAlarmData() {
		mAlarmNameEd.setText(ralberexAlarm.getName());
		mAlarmDescEd.setText(ralberexAlarm.getDescription());
		setPrivacy(TextUtils.isEmpty(ralberexAlarm.getPrivacy()) ? "public" : ralberexAlarm.getPrivacy());
		// Starts from the ringtone saved in preferences; an alarm being edited keeps its own
		// ringtone when it has one.
		ringtoneId = SharedPreferencesUtils.readString(this, "ringtone_id", "");
		if (isUpdate && !TextUtils.isEmpty(ralberexAlarm.getRingTonePath())) {
			ringtoneId = ralberexAlarm.getRingTonePath();
		}
		setTimeText();
	}

	private void setTimeText() {
		String date = getAlarmDate();
		mTimeText.setText(RalberexAlarmUtils.getAlarmTime(date, DateFormat.is24HourFormat(this)) + ", " + getAlarmDay(date));
	}

	private String getAlarmDate() {
		// An edited alarm shows its next occurrence; a new alarm uses its chosen date, or "" when
		// it has none.
		if (isUpdate && !TextUtils.isEmpty(ralberexAlarm.getNextAlarmDate())) {
			return ralberexAlarm.getNextAlarmDate();
		}
		return value(ralberexAlarm.getAlarmDate());
	}

	private boolean isSolo() {
		return "solo".equalsIgnoreCase(ralberexAlarm.getCategory());
	}

	// toggles between public and secret privacy.
	private void setPrivacy(String privacy) {
		privacyType = privacy;
		// Any value other than "secret" is shown as public.
		if (privacy.equalsIgnoreCase("secret")) {
			mPrivacyType.setText(getString(R.string.private_filter));
			mPrivacyImage.setImageResource(R.drawable.social_alarm_filter_max_people);
		} else {
			mPrivacyType.setText(getString(R.string.public_filter));
			mPrivacyImage.setImageResource(R.drawable.filter_public);
		}
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.crossimageLeft:
				onBackPressed();
				break;
			case R.id.alarm_duration:
				createAlarm();
				break;
			case R.id.timetext:
				// The time cannot be changed while editing, so tapping it then does nothing.
				if (!isUpdate) {
					// back to step 1 to change the time; it comes back here through onNewIntent
					Intent intent = new Intent(CreatAlarmFinalActivity.this, CreateAlarmTypeActivity.class);
					// REORDER_TO_FRONT brings the existing step-1 screen forward instead of
					// starting a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("ralberexAlarm", ralberexAlarm);
					startActivity(intent);
				}
				break;
			case R.id.ringtone_layout:
				Bundle bundle = new Bundle();
				bundle.putString("fragmentTab", "createalarm");
				RingTonesFragment fragment = new RingTonesFragment();
				fragment.setArguments(bundle);
				// The target fragment receives the picked ringtone in its onActivityResult, which
				// ignores the request code 2.
				fragment.setTargetFragment(mRingtoneTarget, 2);
				mRingtoneContainer.setVisibility(View.VISIBLE);
				addFragment(null, fragment, true, false);
				break;
			case R.id.privacylayout:
				// Example: "public" becomes "secret", and "secret" becomes "public".
				setPrivacy(privacyType.equalsIgnoreCase("secret") ? "public" : "secret");
				break;
			case R.id.invitetext:
				Bundle inviteBundle = new Bundle();
				inviteBundle.putString("type", ralberexAlarm.getCategory());
				inviteBundle.putString("Bundle", inviteBuddies);
				Intent inviteIntent = new Intent(CreatAlarmFinalActivity.this, InviteBuddiesToAlarmActivity.class);
				inviteIntent.putExtras(inviteBundle);
				// Request code 0 identifies the invite result in onActivityResult; the current
				// list is passed under the key Bundle.
				startActivityForResult(inviteIntent, 0);
				overridePendingTransition(R.anim.anim_push_right_out, R.anim.anim_push_right_in);
				break;
			case R.id.contacts:
				// Both contact permissions are requested together when they are missing.
				if (!UtilsMethods.hasPermission(CreatAlarmFinalActivity.this, Constants.CONTACT_PERMISSION)) {
					requestPermissions(new String[] { Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS },
							Constants.CONTACT_PERMISSION);
				} else {
					openContacts();
				}
				break;
			default:
				break;
			}
		}
	};

	private void openContacts() {
		String userName = SharedPreferencesUtils.readString(this, "name", "");
		String date = getAlarmDate();
		// The SMS text combines the user's name, the typed alarm name, the alarm's time and day,
		// and a download link.
		smsMessage = getString(R.string.smsstring, userName, mAlarmNameEd.getText().toString().trim(),
				RalberexAlarmUtils.getAlarmTime(date, DateFormat.is24HourFormat(this)) + "," + getAlarmDay(date), userName,
				"www.alarmapp.example/download/");
		Bundle contactBundle = new Bundle();
		contactBundle.putString("msg", smsMessage);
		contactBundle.putString("screenName", "NewRalberex");
		Intent contactIntent = new Intent(this, ContactListActivity.class);
		contactIntent.putExtras(contactBundle);
		startActivityForResult(contactIntent, 111);
		overridePendingTransition(R.anim.anim_push_right_out, R.anim.anim_push_right_in);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == Constants.CONTACT_PERMISSION) {
			// The first denied permission stops the loop; the app shows its own dialog when the
			// system will not show a rationale. An empty result array skips the loop, so contacts
			// open.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (!shouldShowRequestPermissionRationale(permissions[i])) {
						showRationalPermissionDialog();
					}
					return;
				}
			}
			openContacts();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/** The ringtone picked in RingTonesFragment (its target hands the result here). */
	void onRingtoneSelected(Intent data) {
		// With no data or no ringtone, the earlier ringtone stays, but the list still closes.
		Ringtone ringtone = data == null ? null : (Ringtone) data.getSerializableExtra("ringtone");
		if (ringtone != null) {
			// The ringtone's id is stored as text, ready for the request.
			ringtoneId = String.valueOf(ringtone.getRigntoneId());
			mRingtoneText.setText(ringtone.getCategory());
		}
		closeRingtones();
	}

	private void closeRingtones() {
		// Pops the top back stack entry at once, then hides the container that held the list.
		getSupportFragmentManager().popBackStackImmediate();
		mRingtoneContainer.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the invite screen's result is read here; a cancelled invite leaves the earlier
		// values in place.
		if (requestCode == 0 && resultCode == RESULT_OK && intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			inviteBuddies = bundle.getString("Bundle", "");
			inviteType = bundle.getString("inviteTyepe", "");
			// Shows the count from badge_count, which is 0 when that key is missing.
			mInviteText.setText(getString(R.string.buddies_count, bundle.getInt("badge_count")));
			LogUtils.infoMsg("onActivityResult == " + inviteBuddies);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// the alarm with its time changed in step 1
		if (intent.getExtras() != null && intent.getExtras().containsKey("ralberexAlarm")) {
			// The whole alarm is replaced by the copy from step 1, but only the time text is
			// refreshed; the typed fields keep their text.
			ralberexAlarm = (RalberexAlarm) intent.getExtras().getSerializable("ralberexAlarm");
			setTimeText();
		}
	}

	private void createAlarm() {
		String name = mAlarmNameEd.getText().toString().trim();
		String description = mAlarmDescEd.getText().toString().trim();
		// Every alarm except a solo one needs a name; a solo alarm falls back to the app title.
		if (name.length() == 0) {
			if (!isSolo()) {
				showInfoAlert(getString(R.string.validation_alarm_name), 0, OK, null);
				return;
			}
			name = getString(R.string.ralberex_title);
		}
		String contentType = value(ralberexAlarm.getContentType());
		String url = value(ralberexAlarm.getUrl());
		String videoPath = "";
		Bitmap thumbnail = null;
		// Media is sent only when creating; an edit sends none.
		if (!isUpdate) {
			// content chosen in step 2: a picture is sent as the thumbnail, a video file with its first frame
			if (contentType.equalsIgnoreCase("picture")) {
				// A picture is sent as the thumbnail bitmap; a link sends only its url, with no
				// file or thumbnail.
				thumbnail = BitmapFactory.decodeFile(ralberexAlarm.getThumbnailPath());
			} else if (contentType.equalsIgnoreCase("video") && url.length() == 0) {
				videoPath = value(ralberexAlarm.getVideoPath());
				// A video file is sent along with a thumbnail made from it.
				thumbnail = BitmapUtils.getThumbnailBitmap(videoPath);
			}
		}
		String userId = SharedPreferencesUtils.readString(this, "userId", "");
		showRalberexProgress(rootLayout);
		mRalberexProgress.setVisibility(View.VISIBLE);
		// Hash words come from the name and description together. Example: "Wake #gym" and "#early
		// run" give "gym,early".
		createAlarmOfType = app.getAlarmServices().createAlarmOfType(getHashWords(name + " " + description), mRalberexProgress,
				value(ralberexAlarm.getAlarmContentId()), isUpdate, ralberexAlarm.getCategory(), userId, getAlarmDate(), name,
				description, value(ralberexAlarm.getFrequency()), value(ralberexAlarm.getSelectedDays()),
				value(ralberexAlarm.getSnoozeFrequency()), "", ringtoneId, isSolo() ? "" : "4", inviteBuddies, privacyType, "",
				contentType, value(ralberexAlarm.getContentText()), url, thumbnail, value(ralberexAlarm.getAlarmId()), videoPath,
				value(ralberexAlarm.getTimeZone()), value(ralberexAlarm.getActualDate()), inviteType,
				SharedPreferencesUtils.readString(this, "special", "no"), new RalberexServices.IServiceCallBack() {
					@Override
					public void jobDone(byte errorCode, Object object) {
						handleAlarmResponse(errorCode, object);
					}
				}, progressCallBack);
	}

	private ProgressCallBack progressCallBack = new ProgressCallBack() {
		@Override
		public void onProgressUpdate(int progress) {
			LogUtils.infoMsg("alarm upload " + progress + "%");
		}
	};

	private void handleAlarmResponse(byte errorCode, Object object) {
		// Cleared first, so back no longer tries to cancel a request that has finished.
		createAlarmOfType = null;
		dismissRalberexProgress(rootLayout);
		// 100 means success, 101 carries a message to show, and any other code goes to the general
		// error dialog.
		if (errorCode == 100) {
			if (object instanceof RalberexAlarm) {
				createBkEvent((RalberexAlarm) object);
			}
			// keeps the next alarm armed and shown in its ongoing notification
			startService(new Intent(this, AlarmService.class));
			// An edit returns RESULT_OK to the screen that opened it.
			if (isUpdate) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.anim_push_top_in, R.anim.anim_push_top_out);
			} else {
				Intent homeIntent = new Intent(this, RalberexHomeActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to the existing home screen and removes the
				// creation screens above it.
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				homeIntent.putExtra("type", "create_ralberex");
				startActivity(homeIntent);
				launchVideoTutorial("is_alarm_completed");
				finish();
			}
		} else if (errorCode == 101) {
			showInfoAlert((String) object, 0, OK, null);
		} else {
			showErrorDailog(errorCode, object);
		}
	}

	// track BK events
	private void createBkEvent(RalberexAlarm alarm) {
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("RalberexType", alarm.getCategory());
		hashMap.put("ContentType", alarm.getContentType());
		hashMap.put("RalberexID", alarm.getAlarmId());
		hashMap.put("RalberexTime", RalberexAlarmUtils.getCompleteDate(getAlarmDate(), DateFormat.is24HourFormat(this)));
		hashMap.put("RalberexName", alarm.getName());
		hashMap.put("Description", alarm.getDescription());
		// Counts the comma-separated ids; for example "12,15,20" gives 3. The empty check is
		// needed because "".split(",") has one element and would count as 1.
		hashMap.put("BuddiesCnt", inviteBuddies.length() == 0 ? 0 : inviteBuddies.split(",").length);
		hashMap.put("Privacy", privacyType);
		createCustomEvents(hashMap, isUpdate ? "Edit_Ralberex" : "Create_Ralberex");
	}

	/** The #words of the name and description, comma separated, without their #. */
	private String getHashWords(String text) {
		StringBuilder words = new StringBuilder();
		// Splitting on runs of whitespace keeps repeated spaces from producing empty words.
		for (String word : text.split("\\s+")) {
			// A lone "#" is skipped; for example "#gym # #run" gives "gym,run".
			if (word.startsWith("#") && word.length() > 1) {
				if (words.length() > 0) {
					words.append(",");
				}
				words.append(word.substring(1));
			}
		}
		return words.toString();
	}

	private String value(String text) {
		return text == null ? "" : text;
	}

	@Override
	public void onBackPressed() {
		// Back first cancels a running save and stays on the screen. If no save is running, it
		// closes an open ringtone list; only otherwise does it leave.
		if (createAlarmOfType != null) {
			// Cancels both the task and its HTTP request.
			createAlarmOfType.cancel(true);
			createAlarmOfType.cancelHttpRequest();
			createAlarmOfType = null;
			dismissRalberexProgress(rootLayout);
		} else if (mRingtoneContainer.getVisibility() == View.VISIBLE) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
			// The list gets its own back handling before it is removed.
			if (fragment instanceof RingTonesFragment) {
				((RingTonesFragment) fragment).onBackPressed();
			}
			closeRingtones();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.anim_push_top_in, R.anim.anim_push_top_out);
		}
	}

	/** Headless target of RingTonesFragment: hands the picked ringtone to the activity. */
	public static class RingtoneTargetFragment extends Fragment {
		/**
		 * Forwards every result to the activity, whatever the request and result codes.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			((CreatAlarmFinalActivity) getActivity()).onRingtoneSelected(data);
		}
	}
}
