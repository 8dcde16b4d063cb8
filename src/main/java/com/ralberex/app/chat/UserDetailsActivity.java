/*
 * Shows another user's profile for a timed session, using the user object, alarm name and id,
 * category and start time passed in the launch bundle. The screen is drawn first from the bundle's
 * copy of the user. getProfileData then asks the user service for a fresh copy, redraws with it
 * and sets the block label. The block action calls the service and, on success, flips the local
 * status and sends a chat message of type "6" or "7". SessionTimer counts down what is left of a
 * five-minute window as mm:ss and closes the screen at zero.
 */
package com.ralberex.app.chat;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.custom.ProfileCircularImageView;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.XMPPMessages;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.xmpp.XMPPConnectionBinder;
import com.ralberex.utils.xmpp.XMPPConnectionListener;
import com.ralberex.utils.xmpp.XMPPService;

public class UserDetailsActivity extends BaseActivity {

	private TextView mName, level, tictacs, location;
	private Resources resources;
	private TextView mTitleText;
	private ProfileCircularImageView mProfileImage;
	private LinearLayout mReportLayout, mBlockLayout;
	private TextView mDuration;
	private TextView blockTxt;
	private String userId;
	private RalberexUser ralberexUser;
	/**
	 * Starts as five minutes (300000 ms). getBundleData subtracts the time already used, so a
	 * session that began 90 s ago leaves 210000 ms and the timer starts at 03:30.
	 */
	private long SESSION_TIMEDOUT_DURATION = 5 * 60 * 1000;
	private String alarmName = "";
	/**
	 * The timer ticks once a second, so the mm:ss label refreshes every second.
	 */
	private long INTERVAL_DURATION = (1 * 1000);
	private String alarmId = "";
	private String category = "";
	/**
	 * Created and started in initViews and cancelled in onDestroy.
	 */
	private SessionTimer sessionTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppTheme();

		// The signed-in user's id, or empty if none is stored. It is sent as the requester in the
		// profile and block calls and as the blocker in the chat message.
		userId = SharedPreferencesUtils.readString(this,
				"userId", "");

		setContentView(R.layout.include_view_shybird_pic_item);
		// getBundleData must run first because getProfileData and initViews both use ralberexUser,
		// and the timer uses the adjusted duration. initListeners must follow initViews, which
		// looks up the layouts it attaches to.
		getBundleData();
		getProfileData();
		initViews();
		initListeners();
	}

	/**
	 * Chooses the direction from the current block status. The status only changes in
	 * toggleBlock's callback after the server reports success.
	 */
	private View.OnClickListener blockClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (ralberexUser.getBlockStatus().equalsIgnoreCase("yes")) {
				toggleBlock("unblock");

			} else {
				toggleBlock("block");
			}
		}
	};

	/**
	 * Opens the report screen with the alarm id, a fixed abuse type and the viewed user's id under
	 * the key "userName".
	 */
	private View.OnClickListener reportClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Bundle bundle = new Bundle();
			bundle.putString("alarm", alarmId);
			bundle.putString("type", "alarm_abuse");
			bundle.putString("userName", ralberexUser.getId());
			launchActivityWithAnim(ReportOnUserActivity.class, bundle, 0, false);
		}
	};

	/**
	 * Reads the extras stored under "Bundle". When that bundle is absent, every field keeps its
	 * default: empty strings, a null user and the full five minutes.
	 */
	private void getBundleData() {
		Bundle bundle = new Bundle();
		bundle = getIntent().getBundleExtra("Bundle");
		if (bundle != null) {
			category = bundle.getString("data");
			alarmName = bundle.getString("alarm");
			alarmId = bundle.getString("id");
			Long time = bundle.getLong("time");
			ralberexUser = (RalberexUser) bundle
					.getSerializable("ralberexUser");
			// "time" is compared with System.currentTimeMillis, so it is read as a start instant
			// on that clock. The difference is the time already spent in the session.
			if (time != null) {
				SESSION_TIMEDOUT_DURATION = SESSION_TIMEDOUT_DURATION
						- (System.currentTimeMillis() - time);
			}
		}
	}

	private void initViews() {
		mReportLayout = (LinearLayout) findViewById(R.id.report_layout);
		mBlockLayout = (LinearLayout) findViewById(R.id.block_layout);
		blockTxt = (TextView) findViewById(R.id.block_textview);
		if (category.equalsIgnoreCase("content")) {
			mBlockLayout.setVisibility(View.VISIBLE);
		} else {
			mBlockLayout.setVisibility(View.VISIBLE);
		}
		resources = getResources();
		mName = (TextView) findViewById(R.id.user_text);
		level = (TextView) findViewById(R.id.level);
		tictacs = (TextView) findViewById(R.id.tictacs);
		location = (TextView) findViewById(R.id.location);
		mDuration = (TextView) findViewById(R.id.alarm_duration);
		mDuration.setVisibility(View.VISIBLE);
		mTitleText = (TextView) findViewById(R.id.screen_title);
		mTitleText.setText(alarmName);
		mTitleText.setTextColor(resources.getColor(R.color.blue_color));
		mDuration.setTextColor(resources.getColor(R.color.blue_color));
		mProfileImage = (ProfileCircularImageView) findViewById(R.id.profile_pic);
		// Fills the screen from the bundle's user before the server reply arrives.
		updateProfileData();
		// The timer starts only after mDuration is found, since every tick writes to it.
		sessionTimer = new SessionTimer(SESSION_TIMEDOUT_DURATION,
				INTERVAL_DURATION);
		sessionTimer.start();
	}

	/**
	 * Id of the analytics page event now open. onResume closes the previous one before opening a
	 * new one, and onPause closes it, so each visible stretch is logged as its own event.
	 */
	protected String mEventId = "";

	@Override
	protected void onResume() {
		super.onResume();
		closeEvent(mEventId);
		createFlurryScreenEvent("Inside_Ralberex_User_Profile");
		mEventId = createPageEvent("Inside_Ralberex_User_Profile");
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeEvent(mEventId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeFlurryEvent("Inside_Ralberex_User_Profile");
		// Cancelling stops further ticks, so onFinish cannot call finish or write to views after
		// the activity is destroyed.
		if (sessionTimer != null) {
			sessionTimer.cancel();
		}
		unregister();
	}

	private void updateProfileData() {

		if (ralberexUser != null) {

			double nextLevelTictacs = ralberexUser.getNextLevelTictacs();
			double tictacs = ralberexUser.getTictacs();
			double currLevelTictacs = ralberexUser.getCurrentLevelTictacs();
			int levelNUmber = ralberexUser.getLevelNumber();
			double sweepAngle = 0;
			// Sets the ring's progress through the current level. With current 100, next 200 and
			// 150 tictacs, the sweep is (50/100)*360 = 180. At level 1 at or below the current
			// threshold, it counts from zero: 30 of 60 also gives 180.
			if (tictacs <= currLevelTictacs && levelNUmber == 1) {
				// Lowest level: progress is measured from zero
				sweepAngle = ((tictacs) / (nextLevelTictacs)) * 360;
			} else {
				sweepAngle = ((tictacs - currLevelTictacs) / (nextLevelTictacs - currLevelTictacs)) * 360;
			}
			// Any gender other than "male" or "female", including null, falls back to the male
			// drawable.
			if (ralberexUser.getGender() != null
					&& ralberexUser.getGender().equalsIgnoreCase(
							"male")) {
				mProfileImage
						.setGender(R.drawable.male_profile);
			} else if ("female".equalsIgnoreCase(
					ralberexUser.getGender())) {
				mProfileImage
						.setGender(R.drawable.female_profile);
			} else {
				mProfileImage
						.setGender(R.drawable.male_profile);
			}

			/***
			 * Shy bird condition. If gender is not defined we will display male
			 * profile pic
			 ***/

			if (ralberexUser.getIsShyBird() != null
					&& ralberexUser.getIsShyBird().equalsIgnoreCase("yes")) {
				// A shy bird with no recognised gender keeps the drawable chosen above.
				if (ralberexUser.getGender() != null
						&& ralberexUser.getGender().equalsIgnoreCase(
								"male")) {
					mProfileImage
							.setGender(R.drawable.shy_bird_male_profile);
				} else if ("female".equalsIgnoreCase(
						ralberexUser.getGender())) {
					mProfileImage
							.setGender(R.drawable.shy_bird_female_profile);
				}
				// Hides the shy bird's identity: no photo URL, game mode off, a fixed name and
				// blank location, level and tictacs.
				mProfileImage.setGameMode("off");
				mProfileImage.setVisibility(View.VISIBLE);
				mProfileImage.setImageUrl("", app.getImageLoader());

				mName.setText(getString(R.string.shybird));
				location.setText("");
				level.setText("");
				this.tictacs.setText("");

			} else {
				mProfileImage.setSpecialProfil(ralberexUser.getSpecialProfile());
				mProfileImage.setVisibility(View.VISIBLE);
				mProfileImage.setImageUrl(ralberexUser.getImagePath(),
						app.getImageLoader());
				mProfileImage.setSweepAngle((float) sweepAngle);
				mName.setText(ralberexUser.getName());
				location.setText(ralberexUser.getCity().toUpperCase() + ", "
						+ ralberexUser.getCountry().toUpperCase());

				if (ralberexUser.getLevelName().length() > 0) {
					String[] levlArray = ralberexUser.getLevelName().split("\\s");
					level.setText(getString(R.string.level_text) + " " + levlArray[1]);
				}
				this.tictacs.setText(getString(R.string.chip, ralberexUser.getTictacs() + ""));
			}

			/***
			 * END Shy bird
			 **/
			if ("yes".equalsIgnoreCase(ralberexUser.getIsShyBird())) {
				// The rest of the method rewrites name, photo and location, so stopping here keeps
				// the anonymised view intact.
				return;
			}

			mName.setText(ralberexUser.getName());
			mProfileImage.setSpecialProfil(ralberexUser.getSpecialProfile());
			mProfileImage.setVisibility(View.VISIBLE);
			mProfileImage.setImageUrl(ralberexUser.getImagePath(),
					app.getImageLoader());
			mProfileImage.setSweepAngle((float) sweepAngle);

			// If the viewed profile is the signed-in account, only the city is shown. Otherwise a
			// special profile with a category shows the category in place of the city, followed by
			// the country.
			String activeId = SharedPreferencesUtils.readString(this,
					"ralberexId", "");

			if (!ralberexUser.getId().equalsIgnoreCase(activeId)) {

				if (ralberexUser.getSpecialProfile().equalsIgnoreCase(
						"yes")) {
					if (ralberexUser.getCategory().length() > 0) {
						location.setText(ralberexUser.getCategory()
								.toUpperCase()
								+ ", "
								+ ralberexUser.getCountry().toUpperCase());
					} else {

						location.setText(ralberexUser.getCity().toUpperCase()
								+ ", " + ralberexUser.getCountry().toUpperCase());
					}
				} else {
					location.setText(ralberexUser.getCity().toUpperCase() + ", "
							+ ralberexUser.getCountry().toUpperCase());
				}

			} else {
				location.setText(ralberexUser.getCity().toUpperCase());
			}

			// With no city and no category, the text above would be a bare ", COUNTRY" (or empty),
			// so it is cleared.
			if (ralberexUser.getCity().length() == 0
					&& ralberexUser.getCategory().length() == 0) {
				if (ralberexUser.getSpecialProfile().equalsIgnoreCase(
						"yes")) {
					if (ralberexUser.getCategory().length() > 0) {
						location.setText(ralberexUser.getCategory()
								.toUpperCase()
								+ ", "
								+ ralberexUser.getCategory().toUpperCase());
					} else {
						location.setText("");
					}
				} else {
					location.setText("");
				}
			}

			level.setText(ralberexUser.getLevelName());
			this.tictacs.setText(getString(R.string.chip, ralberexUser.getTictacs() + ""));
			// Level and tictacs are shown only when game mode is "on". With a null or empty mode,
			// their visibility is left as it was.
			if (ralberexUser.getGameMode() != null
					&& ralberexUser.getGameMode().length() > 0) {
				mProfileImage.setGameMode(ralberexUser.getGameMode());
				if (ralberexUser.getGameMode().equalsIgnoreCase(
						"on")) {
					level.setVisibility(View.VISIBLE);
					this.tictacs.setVisibility(View.VISIBLE);
				} else {
					level.setVisibility(View.GONE);
					this.tictacs.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * requestCode 101 means the reply is a message for the user, shown as an alert. Any reply that
	 * is not a RalberexUser goes to the error dialog. Otherwise the fetched user replaces the
	 * bundle's copy, the screen is redrawn and the block label is set.
	 */
	private void getProfileData() {
		if (ralberexUser != null) {
			showProgressDialog();
			app.getUserServices().getProfileData(userId, ralberexUser.getId(),
					new RalberexServices.IServiceCallBack() {

						@Override
						public void jobDone(byte requestCode, Object object) {
							dismissProgressDialog();
							if (requestCode == (byte) 101) {
								showInfoAlert(String.valueOf(object), 0,
										RalberexConstants.OK, null);
								return;
							}
							if (!(object instanceof RalberexUser)) {
								showErrorDailog(requestCode, object);
								return;
							}
							// Keeps the shy-bird flag from the bundle's copy, so the fetched
							// profile never changes whether the user is shown anonymised.
							String isShyBird = ralberexUser.getIsShyBird();
							ralberexUser = (RalberexUser) object;
							ralberexUser.setIsShyBird(isShyBird);

							updateProfileData();
							// The label names the action a tap will take, so a blocked user shows
							// "unblock".
							if (ralberexUser.getBlockStatus().equalsIgnoreCase(
									"yes")) {
								blockTxt.setText(getString(R.string.unblock));
							} else {
								blockTxt.setText(getString(R.string.block));
							}

						}
					});
		}
	}

	private void initListeners() {
		mBlockLayout.setOnClickListener(blockClickListener);
		mReportLayout.setOnClickListener(reportClickListener);
	}

	/**
	 * Sends "block" or "unblock" for the viewed user. Code 100 is success and code 101 carries a
	 * message string. Any exception inside the callback is caught and printed, so a failed update
	 * stays inside it.
	 */
	public void toggleBlock(String status) {
		showProgressDialog();
		app.getUserServices().blockUser(userId, ralberexUser.getId(), status,
				new RalberexServices.IServiceCallBack() {

					@Override
					public void jobDone(byte requestCode, Object object) {

						try {
							dismissProgressDialog();
							if (requestCode == (byte) 100) {
								// The flip follows the local status rather than the status that
								// was requested.
								if (ralberexUser.getBlockStatus().equalsIgnoreCase(
										"yes")) {
									blockTxt.setText(getString(R.string.block));
									ralberexUser.setBlockStatus("no");
									// Type "7" is sent after an unblock and "6" after a block.
									sendBlockStatus("7");
								} else {
									blockTxt.setText(getString(R.string.unblock));
									ralberexUser.setBlockStatus("yes");
									sendBlockStatus("6");
								}
							} else if (requestCode == (byte) 101) {

								String errorMessage = (String) object;

								showInfoAlert(errorMessage, 0, RalberexConstants.OK,
										null);

							} else {
								showErrorDailog(requestCode, object);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Builds a chat message carrying the type, the blocker and blocked ids and a timestamp, and
	 * sends it through the chat services. After a block ("6"), the blocked user's chat entry is
	 * also deleted from the local database.
	 */
	public void sendBlockStatus(String status) {
		XMPPMessages xmppMessage = new XMPPMessages();
		xmppMessage.setType(status);
		xmppMessage.setBlockedByMe(userId);
		xmppMessage.setWhomIBlocked(ralberexUser.getId());
		xmppMessage.setTimeStamp(app.getChatServices().getCurrentTimeStamp());

		app.getChatServices().sendMessage(null, xmppMessage, "1");
		if (status.equalsIgnoreCase("6")) {
			app.getChatServices().deleteChatUserFromDb(ralberexUser.getId());
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		XMPPConnectionListener mChat;

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Passes the bound service's connection listener to the chat services and installs
			// their own message listener alongside it. Disconnection is ignored.
			mChat = ((XMPPConnectionBinder) service).getService();
			app.getChatServices().setXMMpConnectionListner(mChat);
			app.getChatServices().setXMMpMessageListner(
					app.getChatServices().messageListener);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	private void bindXmppService() {

		Intent bindIntent = new Intent(this, XMPPService.class);
		// BIND_AUTO_CREATE creates the XMPP service if it is not already running.
		bindService(bindIntent, mConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Two-digit minute and second strings built on each tick.
	 */
	protected String sec, min;

	public class SessionTimer extends CountDownTimer {

		public SessionTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			// At zero the label reads "0:00" and the screen closes.
			mDuration.setText("0:00");
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// For example, 125000 ms left gives 125 % 60 = 5 seconds and 2 minutes, both
			// zero-padded to "02:05".
			int seconds = (int) (millisUntilFinished / 1000) % 60;
			int minutes = (int) (millisUntilFinished / (60 * 1000) % 60);
			if (seconds < 10)
				sec = "0" + seconds;
			else
				sec = seconds + "";
			if (minutes < 10)
				min = "0" + minutes;
			else
				min = minutes + "";

			mDuration.setText(min + ":" + sec);
		}
	}
}
