/*
 * Runs one timed group chat session for an alarm received in the launching intent, and keeps the
 * screen awake and shown over the lock screen while the session lasts. onCreate reads the alarm,
 * shortens a five-minute session by the time already passed since the alarm date, and binds the
 * XMPP service. Once the service is bound, the attendance report's callback marks who has joined,
 * joins the group room and redraws the participant avatars. Text, held-to-record audio and picked
 * or recorded images and videos go to the app's chat services, whose data callback and four
 * broadcast actions drive list refreshes, left-user dimming and the connection banner. When the
 * session timer ends, or the user confirms leaving with back, the attended seconds are reported, a
 * leave payload is sent to the room, the room is left and the home activity opens.
 */
package com.ralberex.app.chat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.video.RecordVideoActivity;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.SlideViewPager;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.XMPPMessages;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AudioRecordUtils;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.Constants;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.RalberexStringUtils;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.SingleMediaScanner;
import com.ralberex.utils.UtilsMethods;
import com.ralberex.utils.camera.CustomGallery;
import com.ralberex.utils.xmpp.XMPPConnectionBinder;
import com.ralberex.utils.xmpp.XMPPConnectionListener;
import com.ralberex.utils.xmpp.XMPPService;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the click handler for the plus button, the send button, the more toggle and every
 * participant avatar slot; all of these are dispatched in onClick.
 */
public class GroupChatActivity extends BaseActivity implements View.OnClickListener
{
    // =========================================================
    // Variables Initialization
    // =========================================================
    private BaseActivity activity;

    private LinearLayout chatOptions = null;
    private FrameLayout mFragmentContainer = null ;

    private EditText message;

    /**
     * Never reassigned in this class, so it stays empty. It is still passed to the adapter, the
     * panel fragments and getUserAddress, and that last call gives the receiver id put in join and
     * leave payloads.
     */
    private String otherUserId = "";

    /**
     * Rebuilt for each outgoing text or media message; only the most recent one is kept.
     */
    private XMPPMessages mXmppMessage;

    private ImageView mPlus = null;
    private ImageView mMicro = null;
    private TextView mSend = null;

    private LinearLayout shareLayout = null;
    private LinearLayout winkLayout = null;
    private LinearLayout camLayout = null;

    private LinearLayout galleryLayout = null;

    private ListView mListView;
    private GroupChatAdapter mAdapter;
    private TextView mTitleText;
    private TextView mDuration;

    private RelativeLayout mTextLayout = null;
    private RelativeLayout mSeekBarLayout = null;

    /**
     * Slide-to-cancel pager shown while recording. Swiping it away cancels the recording and
     * deletes the file; lifting a finger from it sends.
     */
    private SlideViewPager mSlidetoCancel = null;
    private AudioRecordUtils audioRecord = null;
    private TextView mRecordTime = null;
    private ImageView mAudioIcon;

    private RecordCountDownTimer timer = null;

    /**
     * Recording cap in milliseconds for RecordCountDownTimer. With the 1000 ms interval, 31000
     * allows about thirty one-second ticks before onFinish sends the recording automatically.
     */
    private long AUDIO_RECORD_DURATION = 31000;
    private long INTERVAL_DURATION = 1000;
    /**
     * Starts at 300000 ms (five minutes) and getBundleParameters lowers it by the time elapsed
     * since the alarm date. For example, an alarm 90 s in the past leaves 210000 ms, shown as
     * 03:30. If more than five minutes have passed the value is zero or negative, and the
     * CountDownTimer finishes as soon as it starts.
     */
    private long SESSION_TIMEDOUT_DURATION = 5 * 60 * 1000;

    /**
     * Placeholder until a recording starts; mLongPressed then replaces it with the chat services'
     * current timestamp and passes it to startRecording.
     */
    private String audioTimeStamp = "test";
    /**
     * Text that goes with the next media message. It is filled from result extras for images and
     * videos and cleared before an audio send, so voice notes go out with no text.
     */
    private String caption = "";
    private String alarmId = "";
    private RalberexAlarm ralberexAlarm = null;
    private XMPPConnectionListener mChat = null;

    private SessionTimer sessionTimer = null;
    private String userId = "";
    /**
     * Counts session timer ticks, about one per second, and is sent as the seconds value of the
     * final attendance report; it goes back to 0 once that report's callback runs.
     */
    private int attendedTime = 0;
    private String min, sec;
    private Handler handler = null;
    private SlidetoCacelPagerAdapter adapter = null;
    private LinearLayout mGroupPoepleLayout;

    /**
     * Users taken from the alarm's group list. Each attendance response overwrites their joined
     * flags, and setGroupPeopleData reads those flags.
     */
    private ArrayList<RalberexUser> groupUsers;
    private int mUserJoinedPoistion = -1;
    private TextView mReconnectingText = null;
    private Resources mResources = null;
    /**
     * True only when the last join found more than one joined person, so a welcome payload went
     * out with the join.
     */
    private boolean todoJoin = false;
    private Handler connectionHandler;

    private LinearLayout mMoreLayout;
    private View mMore;
    private LinearLayout mGroupLayout;

    /**
     * Set in onPause so that onResume re-registers the chat data callback only after a real pause.
     */
    private boolean isActivityPaused = false;
    private boolean isRecording = false;
    /**
     * Milliseconds left of the recording cap. It is reset to AUDIO_RECORD_DURATION when a
     * recording starts and lowered by INTERVAL_DURATION on each tick, so onFinish can show the
     * elapsed seconds as AUDIO_RECORD_DURATION minus this value.
     */
    private long duration = 0;

    /**
     * Ids of users that the chat services report as having left the room. setGroupPeopleData dims
     * these avatars even when the user's joined flag is still true; entries are only ever added.
     */
    private ArrayList<String> gcLeftUsers = new ArrayList<String>();
    private String senderGender = "";
    private String senderName = "";
    protected String mediaFilePath = null;
    private String mEventId = "";
    private String userProfilePath;
    private AnimationDrawable audioIconAnimation = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Records which method asked for the storage grant. When true the request came from
     * openGallery, so a grant reopens the custom gallery; when false it came from
     * onClickVideoGallery, so a grant opens the system video picker.
     */
    private boolean galleryPermissionPending = false;

    /**
     * Flag value passed to registerReceiver once the platform level reaches
     * SDK_RECEIVER_EXPORT_FLAGS.
     */
    private static final int RECEIVER_NOT_EXPORTED = 0x4;
    /**
     * Build.VERSION.SDK_INT threshold at and above which registerBroadcast uses the three-argument
     * registerReceiver with RECEIVER_NOT_EXPORTED.
     */
    private static final int SDK_RECEIVER_EXPORT_FLAGS = 33;

    // =========================================================
    // End of Variables
    // =========================================================

    // =========================================================
    // Lifecycle Methods
    // =========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTheme();
        setContentView(R.layout.activity_group_chat);
        // Must run before initViews and initObjects, because the title reads the alarm's name and
        // the session timer is built from the SESSION_TIMEDOUT_DURATION computed here.
        getBundleParameters();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Acquired without a timeout, so the lock is held until onDestroy releases it;
        // ACQUIRE_CAUSES_WAKEUP turns the screen on if it is off.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wakeLock.acquire();
        // With the two flags that follow, keeps the screen on and lets the chat appear over the
        // lock screen and dismiss it while the session runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        initViews();
        initListeners();
        initObjects();
        // Binding is asynchronous, so the attendance report and the room join only start in
        // onServiceConnected.
        bindXmppService();
        app.getChatServices().clearGroupMessages();
        // Read through activity, which initViews has just set; both values go into every group
        // chat analytics event.
        senderGender = SharedPreferencesUtils.readString(activity, "gender", "");
        senderName = SharedPreferencesUtils.readString(activity, "chatUserName", "");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with unregister in onDestroy, which tolerates a receiver that was never
        // registered.
        registerBroadcast();
    }

    // =========================================================
    // End Of Life Cycle Methods
    // =========================================================

    // =========================================================
    // XMPP Connection
    // =========================================================

    private ServiceConnection mConnection = new ServiceConnection()
    {

        public void onServiceConnected(ComponentName className,
                                       IBinder service)
        {
            // Called once the service is bound; the binder hands out the
            // XMPP connection listener used for the group chat.
            mChat = ((XMPPConnectionBinder) service).getService();
            app.getChatServices().setMUCHistoryObject();
            app.getChatServices().clearGroupMessages();
            app.getChatServices().setXMMpConnectionListner(mChat);
            app.getChatServices().setGroupChatMessageListener(
                    app.getChatServices().chatMessageListner);
            // Must come after mChat is assigned, because the attendance callback calls
            // mChat.isConnected and joinGroup. It passes empty joined and seconds values and does
            // not finish the activity.
            participateAlarm("", "", false);
        }

        // Left empty, so mChat keeps its last reference after the service goes away, and onDestroy
        // still leaves the room through it.
        public void onServiceDisconnected(ComponentName className)
        {
        }

    };

    private void bindXmppService()
    {
        // Bind explicitly to the XMPP service implementation.
        Intent intentService = new Intent(this, XMPPService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binding lasts until unbindService in
        // onDestroy.
        bindService(intentService, mConnection,
                Context.BIND_AUTO_CREATE);
    }

    // =========================================================
    // End Of XMPP Connectionn
    // =========================================================

    // =========================================================
    // Lifecycle Related Methods
    // =========================================================

    private void participateAlarm(String isJoined, String seconds, final boolean finishActivity) {
        // When finishActivity is true, the leave payload goes to the room first, then the
        // attendance report carries the given seconds, and its callback ends the session through
        // leaveChatGroup. When it is false, the callback syncs joined flags and joins the room.
        // isJoined and seconds are forwarded to attendAlarm unchanged.
        if(finishActivity) {
            leaveChatMessage();
        }
        attendAlarm(ralberexAlarm, seconds, isJoined, true,"", new IAttendAlarmListener() {
            @Override
            public void attendedUsers(RalberexAlarm ralberexAlarm) {
                // The join path runs only when the response is non-null and the XMPP connection is
                // up. Otherwise nothing is joined until a later status broadcast calls
                // participateAlarm again.
                if(!finishActivity) {
                    if(ralberexAlarm!=null) {
                        if(mChat.isConnected()) {
                            // getNoPeopleJoined must be a decimal integer string, or parseInt
                            // throws here.
                            int noofPeopleJoined = Integer.parseInt(ralberexAlarm.getNoPeopleJoined());
                            for (int i=0; i<ralberexAlarm.getGroupUsersList().size(); i++) {
                                RalberexUser attendedUser = ralberexAlarm.getGroupUsersList().get(i);
                                // Copies the joined flag to the group user with the same id,
                                // compared without case, and stops at the first match.
                                for(int j=0; j<groupUsers.size(); j++) {
                                    RalberexUser groupUser = groupUsers.get(j);
                                    if(attendedUser.getId().equalsIgnoreCase(groupUser.getId())) {
                                        groupUser.setJoined(attendedUser.isJoined());
                                        break;
                                    }
                                }
                                if(attendedUser.getId().equalsIgnoreCase(userId)) {
                                    // Example: with three people joined and this user's attended
                                    // position "2", mUserJoinedPoistion becomes 2 and the room is
                                    // joined with a welcome payload whose text is "2". With only
                                    // this user joined, a local notice is added to the list and
                                    // the room is joined with an empty message.
                                    if (noofPeopleJoined > 1) {
                                        todoJoin  = true ;
                                        mUserJoinedPoistion = Integer.parseInt(attendedUser.getAlarmAttendedPosition());
                                        mChat.joinGroup(alarmId, welcomeMessage(attendedUser.getAlarmAttendedPosition()));
                                    } else {
                                        todoJoin = false ;
                                        app.getChatServices().getGroupMessages().add(getNoneJoined());
                                        mAdapter.notifyDataSetChanged();
                                        mChat.joinGroup(alarmId, "");
                                    }
                                    // Ends the outer scan once this user's own entry has been
                                    // handled.
                                    break;
                                }
                            }
                            // Avatars are redrawn only on the connected path, after the flag
                            // updates.
                            setGroupPeopleData(mGroupPoepleLayout);
                        }
                    }
                } else {
                    // Finishing path: the seconds have already been reported, so the counter is
                    // cleared before leaving the room and the screen.
                    attendedTime = 0;
                    leaveChatGroup();
                }
            }
        });
    }

    /**
     * Fetches attendance again with empty values and false as the fourth argument, copies every
     * returned user's joined flag into groupUsers and redraws the avatars. It neither joins nor
     * leaves the room, and it runs on each attend broadcast.
     */
    private void updateUserStatus() {
        attendAlarm(ralberexAlarm, "", "", false,"", new IAttendAlarmListener() {
            @Override
            public void attendedUsers(RalberexAlarm ralberexAlarm) {
                if(ralberexAlarm!=null) {
                    for (int i=0; i<ralberexAlarm.getGroupUsersList().size(); i++) {
                        RalberexUser attendedUser = ralberexAlarm.getGroupUsersList().get(i);
                        for(int j=0; j<groupUsers.size(); j++) {
                            RalberexUser groupUser = groupUsers.get(j);
                            if(attendedUser.getId().equalsIgnoreCase(groupUser.getId())) {
                                groupUser.setJoined(attendedUser.isJoined());
                                break;
                            }
                        }
                    }
                    setGroupPeopleData(mGroupPoepleLayout);
                }
            }
        });
    }

    private void getBundleParameters()
    {
        userId = SharedPreferencesUtils.readString(GroupChatActivity.this, "userId", "");
        // The launching intent must carry a bundle extra named "Bundle" holding a serializable
        // "alarm"; without it this line throws and the activity fails to start.
        ralberexAlarm = (RalberexAlarm) getIntent().getBundleExtra("Bundle")
                .getSerializable("alarm");
        groupUsers = ralberexAlarm.getGroupUsersList();
        alarmId = ralberexAlarm.getAlarmId();
        // Alarm date as epoch milliseconds, used only to shorten the session.
        long alarmDate = RalberexAlarmUtils.getTimeInDate(ralberexAlarm.getAlarmDate())
                .getTime();
        SESSION_TIMEDOUT_DURATION = SESSION_TIMEDOUT_DURATION - (System.currentTimeMillis() - alarmDate);
        LogUtils.verboseMsg("Seconds" + (SESSION_TIMEDOUT_DURATION / 1000));
    }

    private void initViews()
    {
        activity = GroupChatActivity.this;

        mTitleText = (TextView) findViewById(R.id.screen_title);
        // Depends on getBundleParameters having set ralberexAlarm.
        mTitleText.setText(ralberexAlarm.getName());
        mDuration = (TextView) findViewById(R.id.alarm_duration);
        mDuration.setVisibility(View.VISIBLE);
        mTitleText.setTextColor(getResources().getColor(R.color.blue_color));
        mDuration.setTextColor(getResources().getColor(R.color.blue_color));

        userProfilePath = SharedPreferencesUtils.readString(this,
                "profilePath","");

        mSlidetoCancel = (SlideViewPager) findViewById(R.id.slide_cancel);

        message = (EditText) findViewById(R.id.type_msg);
        // The watcher swaps the microphone button for the send button while the field holds text.
        message.addTextChangedListener(watcher);

        mReconnectingText = (TextView) findViewById(R.id.reconnecting_text);

        mListView = (ListView) findViewById(R.id.chats_list);

        chatOptions = (LinearLayout) findViewById(R.id.chat_more_items);

        mFragmentContainer = (FrameLayout)findViewById(R.id.emoji_fragment_container);

        mPlus = (ImageView) findViewById(R.id.chat_plus);
        mMicro = (ImageView) findViewById(R.id.chat_micro);
        mSend = (TextView) findViewById(R.id.chat_send);

        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        winkLayout = (LinearLayout) findViewById(R.id.emotions_layout);
        camLayout = (LinearLayout) findViewById(R.id.shoot_layout);
        galleryLayout = (LinearLayout) findViewById(R.id.gallery_layout);

        mTextLayout = (RelativeLayout) findViewById(R.id.text_layout);
        mSeekBarLayout = (RelativeLayout) findViewById(R.id.audio_layout);
        mRecordTime = (TextView) findViewById(R.id.record_time);
        mAudioIcon = (ImageView)findViewById(R.id.audio_icon);

        // The audio icon's drawable must be an AnimationDrawable; it is started and stopped with
        // each recording.
        audioIconAnimation = (AnimationDrawable) mAudioIcon.getDrawable();
        mMoreLayout = (LinearLayout) findViewById(R.id.morelayout);
        mMore = findViewById(R.id.more);

        mGroupLayout = (LinearLayout)findViewById(R.id.grouplayout);

        mGroupPoepleLayout = (LinearLayout) findViewById(R.id.group_people_layout) ;
        mMoreLayout.setVisibility(View.VISIBLE);

    }

    private void initListeners()
    {
        mPlus.setOnClickListener(this);
        mSend.setOnClickListener(this);
        shareLayout.setOnClickListener(chatOptionsListener);
        winkLayout.setOnClickListener(chatOptionsListener);
        camLayout.setOnClickListener(chatOptionsListener);
        galleryLayout.setOnClickListener(chatOptionsListener);
        message.setOnTouchListener(editTextTouchListener);
        // The microphone gets a touch listener rather than a click listener because recording
        // depends on when it is pressed and released.
        mMicro.setOnTouchListener(microTouchListener);
        mSlidetoCancel.setOnTouchListener(audioTouchListener);
        mListView.setOnTouchListener(listViewTouchListener);
        mMore.setOnClickListener(this);
    }

    private void scrollListViewToBottom() {
        // Posting delays the jump until the list has laid out the new rows; the selection index
        // equals the item count, which points at the end of the list.
        mListView.post(new Runnable() {

            @Override
            public void run() {
                mListView.setSelection(mListView.getCount());

            }
        });
    }

    /**
     * Rebuilds the avatar row. It first adds one empty slot per noOfPeople, then fills slots in
     * order with users whose status is "accepted". The slot index advances only for accepted
     * users, so with noOfPeople 4 and users accepted, pending, accepted, the first two slots are
     * filled and the last two keep the blank layout.
     */
    private void setGroupPeopleData(LinearLayout mGroupPeople) {
        int userJoinposition = 0;
        // Old slots are removed so that repeated calls from callbacks and broadcasts do not stack
        // rows.
        if(mGroupPeople.getChildCount()>0) {
            mGroupPeople.removeAllViews();
        }
        // noOfPeople must parse as an integer; it sets both the slot count and the row's weight.
        int noofpeople = Integer.parseInt(ralberexAlarm.getNoOfPeople());

        // The row's weight equals the slot count and each slot gets weight 1 with zero width, so
        // the slots share the row evenly.
        mGroupPeople.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, noofpeople));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1 ;
        for(int count = 0 ; count < noofpeople ; count++) {
            LinearLayout imageLayout = (LinearLayout) View.inflate(getApplicationContext(), R.layout.include_view_circular_imageview_final, null);
            ImageView img = (ImageView) imageLayout.findViewById(R.id.participent_one);
            // Every slot sends its clicks to onClick; blank slots have no tag and are ignored
            // there.
            img.setOnClickListener(this);
            imageLayout.setLayoutParams(params);
            mGroupPeople.addView(imageLayout);
        }

        for(int i=0; i<groupUsers.size(); i++) {
            RalberexUser groupUser = groupUsers.get(i);
            if(groupUser.getStatus().equalsIgnoreCase("accepted")) {
                LinearLayout imageLayout = (LinearLayout) mGroupPeople.getChildAt(userJoinposition);
                CircularImageView img = (CircularImageView) imageLayout.findViewById(R.id.participent_one);
                TextView name = (TextView) imageLayout.findViewById(R.id.rank);
                TextView view = (TextView) imageLayout.findViewById(R.id.tick_tock);
                img.setTag(groupUser);
                // Any gender other than "male", including null, gets the female placeholder.
                if(groupUser.getGender()!=null && groupUser.getGender().equalsIgnoreCase("male")) {
                    img.setBackgroundResource(R.drawable.male);
                } else {
                    img.setBackgroundResource(R.drawable.female);
                }
                ImageView specialImage = (ImageView) imageLayout.findViewById(R.id.special_image);
                if(groupUser.getSpecialProfile().equalsIgnoreCase("yes")) {
                    specialImage.setVisibility(View.VISIBLE);
                } else {
                    specialImage.setVisibility(View.GONE);
                }
                // Shy-bird users get a fixed label and shy-bird artwork, hide the special badge
                // even when special, and have no thumbnail loaded.
                if(groupUser.getIsShyBird()!=null && groupUser.getIsShyBird().equalsIgnoreCase("yes")) {
                    specialImage.setVisibility(View.GONE);
                    name.setText(getString(R.string.shybird));
                    if(groupUser.getGender()!=null && groupUser.getGender().equalsIgnoreCase("male")) {
                        img.setBackgroundResource(R.drawable.male_shybird);
                    } else {
                        img.setBackgroundResource(R.drawable.female_shybird);
                    }
                    img.setTag(groupUsers.get(i));
                } else {
                    name.setText(groupUsers.get(i).getUserName().toLowerCase());
                    img.setTag(groupUsers.get(i));
                    String imgThumbPath = groupUsers.get(i).getImageThumbPath();
                    img.setImageUrl(imgThumbPath, app.getImageLoader());
                }
                // Joined users not listed in gcLeftUsers are drawn at alpha 1.0; everyone else is
                // drawn at 0.15.
                if(groupUser.isJoined() && !gcLeftUsers.contains(groupUser.getId())) {
                    img.setAlpha(1.0f);
                } else {
                    img.setAlpha(0.15f);
                }
                userJoinposition += 1;
            }

        }
    }

    public String getRealPathFromURI(Uri contentUri)
    {
        // Queries the media DATA column for the URI and returns the first row's value, or null
        // when the cursor has no rows; the cursor is closed before returning.
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    private void initObjects()
    {
        handler = new Handler();
        connectionHandler = new Handler();
        mResources = getResources();

        sessionTimer = new SessionTimer(SESSION_TIMEDOUT_DURATION,
                INTERVAL_DURATION);
        // The session countdown starts here, right after the views exist. The recording timer
        // below is only created; mLongPressed starts it.
        sessionTimer.start();
        timer = new RecordCountDownTimer(AUDIO_RECORD_DURATION, INTERVAL_DURATION);
        audioRecord = new AudioRecordUtils();
        adapter = new SlidetoCacelPagerAdapter(this);

        mSlidetoCancel.setAdapter(adapter);

        // Builds the list adapter over the chat services' group message list and registers the
        // data callback.
        updateChatListAdapter();

        // Returns the slide-to-cancel pager to its first page after a 500 ms delay.
        resetAdapter();

        mSlidetoCancel
                .setOnSwipeOutListener(new SlideViewPager.OnSwipeOutListener()
                {

                    public void onSwipeOutCancel(boolean isCancel)
                    {
                        // isCancel is true when the slider was swiped away. The recording stops,
                        // its timer and tick count reset, the text bar returns and the partial
                        // file is deleted, so nothing is sent.
                        if (isCancel && timer != null)
                        {
                            isRecording = false;
                            audioRecord.stopRecording();
                            audioIconAnimation.stop();
                            timer.cancel();
                            timer.resetTimePassed();
                            updateViewStatus(mTextLayout);
                            resetAdapter();
                            audioRecord.deleteFile();
                        }
                    }
                });
    }

    private void updateChatListAdapter() {

        // Clearing first means the new adapter starts empty; later messages arrive through
        // adapternotifyCallback.
        app.getChatServices().clearGroupMessages();
        mAdapter = new GroupChatAdapter(app, otherUserId, this, app
                .getChatServices().getGroupMessages());
        mListView.setAdapter(mAdapter);
        // The same callback is registered again in onResume after a pause.
        app.getChatServices().registerDataUpdateCallback(adapternotifyCallback);
    }

    private RalberexServices.IServiceCallBack adapternotifyCallback = new RalberexServices.IServiceCallBack()
    {

        // Work is posted with runOnUiThread so it runs on the main thread whatever thread calls
        // jobDone, and errorCode is ignored. A String payload is the id of a user who left the
        // room; any other payload, including null, means the message list changed.
        public void jobDone(byte errorCode, final Object object)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(object!=null && object instanceof String) {
                        String userId = (String) object;
                        gcLeftUsers.add(userId);
                        setGroupPeopleData(mGroupPoepleLayout);
                        LogUtils.infoMsg("Left User id in chat is "+userId);
                    } else {
                        LogUtils.infoMsg("Callback from messages adapterNotifyCallback");
                        mListView.requestLayout();
                        // Reloads the list from the chat services and then scrolls to the newest
                        // message.
                        mAdapter.setData(app.getChatServices().getGroupMessages());
                        scrollListViewToBottom();
                    }
                }
            });

        }
    };

    @Override
    public void onResume()
    {
        super.onResume();
        if (isActivityPaused)
        {
            app.getChatServices().registerDataUpdateCallback(
                    adapternotifyCallback);

        }

        isActivityPaused = false;
        // Closes the previous page event before opening a new one; the new id is kept so onPause
        // can close it.
        closeEvent(mEventId);
        createFlurryScreenEvent("Group_Chat_Screen");
        mEventId = createPageEvent("Group_Chat_Screen");
    }

    protected void leaveChatGroup()
    {
        // Does nothing while mChat is null, that is, before the service has bound. The session
        // timer is cancelled so onFinish cannot run a second report. The room is then left, and
        // the home activity opens with the alarm and type "alarmpublicity" in its extras.
        if (mChat != null)
        {
            if (sessionTimer != null)
            {
                sessionTimer.cancel();
            }
            mChat.leaveGroup(alarmId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("alarm", ralberexAlarm);
            bundle.putString("type","alarmpublicity");
            Intent intent = new Intent(GroupChatActivity.this,
                    RalberexHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            // Called after finish so the slide-out animation replaces the default transition.
            overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
        }
    }

    /**
     * Counts down the remaining session time computed in getBundleParameters at a 1000 ms
     * interval, drives the header clock, and ends the session in onFinish.
     */
    public class SessionTimer extends CountDownTimer
    {
        public SessionTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            mDuration.setText("0:00");
            createFlurryEvent("Participated_UpTo_End_Of_Ralberex");
            // Final report, using the ticks counted so far as seconds; the finishing path sends
            // the leave payload and leaves the room.
            participateAlarm("", "" + attendedTime, true);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // One tick per interval, so attendedTime approximates the seconds spent on the screen.
            attendedTime = attendedTime + 1;
            // Example: millisUntilFinished 125400 gives 125 whole seconds, so seconds is 5 and
            // minutes is 2, shown as "02:05".
            int seconds = (int) (millisUntilFinished / 1000) % 60;
            int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);

            if (seconds < 10)
            {
                sec = "0" + seconds;
            }
            else
            {
                sec = "" + seconds;
            }

            if (minutes < 10)
            {
                min = "0" + minutes;
            }
            else
            {
                min = "" + minutes;
            }
            mDuration.setText(min + ":" + sec);
            // In the last ten seconds the clock turns red and its visibility flips on every tick,
            // so it blinks.
            if(millisUntilFinished < 10000) {
                mDuration.setTextColor(Color.RED);
                if(mDuration.isShown()) {
                    mDuration.setVisibility(View.INVISIBLE);
                } else {
                    mDuration.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    private void resetAdapter()
    {
        // After 500 ms, refreshes the pager and puts it back on page 0, so the slider is at its
        // starting position for the next recording.
        new Handler().postDelayed(new Runnable()
        {

            public void run()
            {
                adapter.notifyDataSetChanged();
                mSlidetoCancel.setCurrentItem(0);
            }
        }, 500);
    }

    private void updateViewStatus(View layout) {
        // Shows exactly one of the text bar and the recording bar (whichever is passed as layout)
        // and resets the record time label to "0:00".
        mTextLayout.setVisibility(View.INVISIBLE);
        mSeekBarLayout.setVisibility(View.INVISIBLE);
        layout.setVisibility(View.VISIBLE);
        mRecordTime.setText("0:00");
        layout.requestFocus();
    }

    private void sendAudioFile()
    {
        // Stops recording and restores the text bar, then uses the file's duration metadata and
        // the timer's tick count to decide whether to send or discard. A file is discarded when it
        // has no duration and at most two ticks were counted, or when it is shorter than
        // INTERVAL_DURATION and at most two ticks were counted; otherwise it is sent as type "2".
        // Example: duration "650" with timePassed 2 is deleted, while "4200" is sent.
        isRecording = false;
        audioRecord.stopRecording();
        timer.cancel();
        resetAdapter();
        updateViewStatus(mTextLayout);
        caption = "";
        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(audioRecord.getFilePath());
            String time = metaRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (time == null && timer.getTimePassed() <= 2) {
                LogUtils.infoMsg("Time Passed delete file"
                        + timer.getTimePassed());
                audioRecord.deleteFile();
            } else {
                long dur = 0;
                // A missing or non-numeric duration leaves dur at 0, so such a file is sent only
                // if more than two ticks were counted.
                try {
                    dur = Long.parseLong(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dur < INTERVAL_DURATION && timer.getTimePassed() <= 2) {
                    audioRecord.deleteFile();
                } else {
                    LogUtils.infoMsg("Time Passed " + timer.getTimePassed());
                    mediaFilePath = audioRecord.getFilePath();
                    notifyMessage("2");
                }
                // resetFile runs only on this path.
                audioRecord.resetFile();
            }

        } catch (Exception e) {
            // Any failure while reading the file, such as setDataSource rejecting the path, skips
            // both sending and deleting; the tick count is still reset below.
            e.printStackTrace();
        }
        timer.resetTimePassed();
    }

    private void updateSendViewOptions(int visible)
    {
        // The send and microphone buttons are mutually exclusive: showing send hides the
        // microphone, and any other value shows it.
        mSend.setVisibility(visible);
        if (visible == View.VISIBLE)
        {
            mMicro.setVisibility(View.GONE);
        } else
        {
            mMicro.setVisibility(View.VISIBLE);
        }
    }

    protected View.OnTouchListener listViewTouchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {
            // Closes the options panel on any touch; returning false lets the list still scroll.
            showchatOptions(View.GONE);
            return false;
        }
    };

    protected Runnable mLongPressed = new Runnable()
    {
        public void run()
        {
            // Runs 500 ms after the microphone is pressed. It resets duration to the cap for
            // RecordCountDownTimer.onFinish, starts the timer and the icon animation, and names
            // the recording with a fresh timestamp.
            duration = AUDIO_RECORD_DURATION;
            isRecording = true;
            timer.start();
            audioIconAnimation.start();
            audioTimeStamp = app.getChatServices().getCurrentTimeStamp();
            LogUtils.verboseMsg("ACTION TIME" + audioTimeStamp);
            audioRecord.startRecording(audioTimeStamp);
        }
    };

    protected View.OnTouchListener microTouchListener = new View.OnTouchListener()
    {

        public boolean onTouch(View v, MotionEvent event)
        {
            final int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {

                    // Without the recording permission, a press only requests it. The
                    // RECORD_PERMISSION result branch starts nothing when the grant succeeds, so
                    // the next press records. With the permission, the recording bar shows and
                    // mLongPressed is scheduled.
                    if(!UtilsMethods.hasPermission(GroupChatActivity.this,Constants.RECORD_PERMISSION)) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE,}, Constants.RECORD_PERMISSION);
                    } else {
                        updateViewStatus(mSeekBarLayout);
                        // Postpone the long press action for a time.
                        handler.removeCallbacks(mLongPressed);
                        handler.postDelayed(mLongPressed, 500);
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                // Release or cancel drops a pending start. If recording had begun, the file is
                // sent; otherwise, as with a press shorter than 500 ms, the text bar simply
                // returns.
                case MotionEvent.ACTION_UP: {
                    handler.removeCallbacks(mLongPressed);
                    if (isRecording) {
                        sendAudioFile();
                    } else {
                        updateViewStatus(mTextLayout);
                    }
                    break;
                }
            }
            // Returning false leaves the event unconsumed.
            return false;
        }

    };

    protected View.OnTouchListener audioTouchListener = new View.OnTouchListener()
    {

        public boolean onTouch(View v, MotionEvent event)
        {
            final int action = event.getAction();
            // ACTION_UP has no break and falls into the ACTION_CANCEL block. Either event cancels
            // a pending start, restores the text bar and runs sendAudioFile, which stops the
            // recording and applies its send-or-discard rules.
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_UP: {
                    handler.removeCallbacks(mLongPressed);
                }

                case MotionEvent.ACTION_CANCEL: {
                    handler.removeCallbacks(mLongPressed);
                    updateViewStatus(mTextLayout);
                    sendAudioFile();
                    break;
                }
            }
            return false;
        }

    };

    protected View.OnTouchListener editTextTouchListener = new View.OnTouchListener()
    {

        public boolean onTouch(View v, MotionEvent event)
        {
            // Touching the input hides the members panel and chat options; returning false lets
            // the EditText still take focus and open the keyboard.
            mGroupLayout.setVisibility(View.GONE);
            showchatOptions(View.GONE);
            return false;
        }

    };

    protected TextWatcher watcher = new TextWatcher()
    {

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Uses the raw length, so whitespace-only text shows the send button, but sendMessage
            // trims it and sends nothing.
            if (s.length() > 0)
            {
                updateSendViewOptions(View.VISIBLE);
            } else
            {
                updateSendViewOptions(View.GONE);
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void afterTextChanged(Editable s)
        {
        }
    };

    private TextView.OnEditorActionListener onEditTextDoneListener = new TextView.OnEditorActionListener()
    {
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event)
        {
            // Sends on the keyboard's Done action when the trimmed text is non-empty; returning
            // false lets the default handling still run.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                String newMsg = message.getText().toString().trim();
                if (newMsg.length() > 0)
                {
                    sendMessage();
                }
            }
            return false;
        }
    };

    protected IAlertCallBack exitCallBack = new IAlertCallBack()
    {
        public void callback(boolean type)
        {
            // true means the exit dialog was confirmed, so the attended seconds are reported and
            // the session ends; false keeps the chat open.
            if (type)
            {
                participateAlarm("", "" + attendedTime, true);
            }
        }
    };

    protected View.OnClickListener chatOptionsListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Each option first closes the members panel. Share lists upcoming alarms, emotions
            // shows the winks panel, shoot opens the recorder and gallery opens the picker.
            mGroupLayout.setVisibility(View.GONE);
            switch (v.getId())
            {
                case R.id.share_layout:
                    setBackgroundToViews(v);
                    // The query text carries a ~ marker and is passed with the current Unix
                    // timestamp to build the final query. It selects social or group alarms whose
                    // next date is not in the past, ordered by alarm date ascending.
                    String query = RalberexStringUtils
                            .getString(
                                    "select * from Alarm WHERE (category = 'social' or category = 'group') and nextAlarmDate>=~ ORDER BY alarmDate ASC",
                                    "" + RalberexAlarmUtils
                                    .getCurrentTimeinUnixTimeStamp());
                    dbAdapter.getData(query, new DatabaseAdapter.OperationComplete()
                    {
                        @SuppressWarnings("rawtypes")
                        public void taskComplete(
                                ArrayList<HashMap<String, String>> alarmData,
                                byte resp)
                        {
                            if (alarmData != null && alarmData.size() > 0)
                            {
                                // With exactly one alarm the panel takes half the
                                // chat_alarm_height dimension; with more alarms it takes the full
                                // height.
                                if(alarmData.size() == 1) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.chat_alarm_height)/2);
                                    mFragmentContainer.setLayoutParams(params);
                                } else {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.chat_alarm_height));
                                    mFragmentContainer.setLayoutParams(params);
                                }

                                mFragmentContainer.setVisibility(View.VISIBLE);
                                pushNestedFragments(R.id.emoji_fragment_container, ShareChatAlarmFragment.newInstance(activity, null, otherUserId, alarmId, "1"));
                            }else
                            {
                                // With no alarms the panel is hidden and an info alert is shown
                                // instead.
                                mFragmentContainer.setVisibility(View.GONE);
                                showInfoAlert(getString(R.string.no_cuckuus_error_share), 0, RalberexConstants.OK, null);
                            }
                        }
                    });
                    break;
                case R.id.emotions_layout:
                    // Old views are removed before the winks fragment replaces the container's
                    // content.
                    mFragmentContainer.removeAllViews();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.chat_alarm_height));
                    mFragmentContainer.setLayoutParams(params);
                    setBackgroundToViews(v);
                    pushNestedFragments(R.id.emoji_fragment_container, WinksFragment.newInstance(activity, null, otherUserId, alarmId, "", "1"));
                    mFragmentContainer.setVisibility(View.VISIBLE);

                    break;
                case R.id.shoot_layout:
                    onClickVideo();
                    break;
                case R.id.gallery_layout:
                    openGallery();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed()
    {
        // Back never leaves directly; it shows a confirmation whose result reaches exitCallBack.
        showInfoAlert(getString(R.string.exit_from_chat), 1, OK, exitCallBack, true);
    }

    protected void onPause()
    {
        super.onPause();
        isActivityPaused = true;
        closeEvent(mEventId);
        if (mAdapter != null)
        {
            // Adapter media is paused whenever the screen leaves the foreground.
            mAdapter.pauseMedia();
        }
    }

    public void pushNestedFragments(int container, Fragment fragment)
    {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // replace keeps one fragment in the container at a time. commit schedules the transaction
        // rather than running it immediately, and nothing is added to the back stack.
        ft.replace(container, fragment);
        ft.commit();
    }

    private void hideSoftKeyBoard()
    {
        // Hides the keyboard only when a view has focus and the input method is active and
        // accepting text.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
        {
            if (imm.isActive() && imm.isAcceptingText())
            {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getApplicationWindowToken(), 0);
            }
        }
    }

    // =========================================================
    // Code Related Methods
    // =========================================================

    public void onClick(View v) {
        // Plus toggles the options panel by its selected state, which showchatOptions keeps in
        // sync; opening it also hides the panel container. Send also logs a "text" group chat
        // event. More toggles the members panel, and when opening it hides the keyboard and the
        // options. An avatar opens that user's details only when its tag holds a user.
        switch(v.getId()) {
            case R.id.chat_plus:
                if (!mPlus.isSelected())
                {
                    showchatOptions(View.VISIBLE);
                    mFragmentContainer.setVisibility(View.GONE);
                } else
                {
                    showchatOptions(View.GONE);
                }
                break;
            case R.id.chat_send:
                sendMessage();
                BKRalberexUserInfo.createGroupChatEvent("text", userId, senderGender, senderName, alarmId);
                break;

            case R.id.more:
                if(mGroupLayout.isShown()) {
                    mGroupLayout.setVisibility(View.GONE);
                } else {
                    mGroupLayout.setVisibility(View.VISIBLE);
                    hideSoftKeyBoard();
                    showchatOptions(View.GONE);
                }
                break;
            case R.id.participent_one:
                if(v.getTag()!=null && v.getTag() instanceof RalberexUser) {
                    RalberexUser ralberexUser = (RalberexUser) v.getTag();
                    if(ralberexUser!=null) {
                        navigateToUserDetailsScreen(ralberexUser.getId(), ralberexUser);
                    }
                }
                break;
        }
    }

    public void navigateToUserDetailsScreen(String id, RalberexUser user) {
        // Opens the details screen only for another user; the current user's own id does nothing.
        // When user is null, it is looked up by id in the alarm's group list, the last match wins,
        // and it may stay null. The bundle carries the alarm date in milliseconds, the alarm name
        // and id, and the marker "chat".
        String userId = SharedPreferencesUtils.readString(getApplicationContext(), "userId", "");
        if (!id.equalsIgnoreCase(userId)) {
            if (user == null) {
                for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
                    RalberexUser groupUser = ralberexAlarm.getGroupUsersList().get(i);
                    if (id.equalsIgnoreCase(groupUser.getId())) {
                        user = groupUser;
                    }
                }
            }
            Bundle bundle = new Bundle();
            bundle.putLong("time", RalberexAlarmUtils.getTimeInDate(ralberexAlarm.getAlarmDate()).getTime());
            bundle.putString("data", "chat");
            bundle.putString("alarm", ralberexAlarm.getName());
            bundle.putString("id", ralberexAlarm.getAlarmId());
            bundle.putSerializable("ralberexUser", user);
            launchActivityWithAnim(UserDetailsActivity.class, bundle, 0, false);
        }
    }

    public void openGallery()
    {
        // Without storage permission, marks the request as coming from here so that a grant calls
        // this method again. Otherwise it opens the custom gallery with captions enabled under
        // request code 110 and closes the options panel.
        if(!UtilsMethods.hasPermission(this,Constants.READ_WRITE)) {
            galleryPermissionPending = true;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE,}, Constants.READ_WRITE);
        } else {
            Intent cameraintent = new Intent(getApplicationContext(), CustomGallery.class);
            cameraintent.putExtra("showCaption", true);
            startActivityForResult(cameraintent, 110);
            showchatOptions(View.GONE);
        }

    }

    public void onClickVideo() {
        // Opens the recorder under request code 200, or first asks for camera and storage
        // permission; a grant starts the recorder directly from onRequestPermissionsResult.
        if(!UtilsMethods.hasPermission(this,Constants.CAMERA_PERMISSION)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA , Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE,}, Constants.CAMERA_PERMISSION);
        } else {
            Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
            startActivityForResult(intent, 200);
        }
    }

    @Override
    public void onClickVideoGallery() {
        // Clears galleryPermissionPending so that a storage grant opens the system video picker
        // rather than the custom gallery; the picker uses request code 201.
        if(!UtilsMethods.hasPermission(this,Constants.READ_WRITE)) {
            galleryPermissionPending = false;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE,}, Constants.READ_WRITE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    null);
            intent.setType("video/*");
            startActivityForResult(intent,201);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // For each request code, results are checked in order against the permission list used in
        // the request. The first denial stops handling, and when no rationale should be shown it
        // opens the rationale dialog. Only when every result is granted does the pending action
        // run: the gallery or video picker for READ_WRITE, the recorder for CAMERA_PERMISSION, and
        // nothing for RECORD_PERMISSION.
        if (requestCode == Constants.READ_WRITE) {
            String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE,};
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // permissionArray[i] relies on grantResults following the order of the
                    // request.
                    if (!shouldShowRequestPermissionRationale(permissionArray[i])) {
                        showRationalPermissionDialog();
                    }
                    return;
                }
            }
            if (galleryPermissionPending) {
                galleryPermissionPending = false;
                openGallery();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_PICK,
                    null);
            intent.setType("video/*");
            startActivityForResult(intent,201);
        }else if (requestCode == Constants.CAMERA_PERMISSION) {
            String[] permissionArray = new String[]{Manifest.permission.CAMERA , Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE,};
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissionArray[i])) {
                        showRationalPermissionDialog();
                    }
                    return;
                }
            }
            Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
            startActivityForResult(intent, 200);
        }else if(requestCode == Constants.RECORD_PERMISSION) {
            String[] permissionArray = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE,};
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissionArray[i])) {
                        showRationalPermissionDialog();
                    }
                    return;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled. Each branch copies the media path and caption extras
        // when present and sends through notifyMessage, with type "1" for images or "8" for
        // videos. A selectedOption of 1 clears the path and reopens the recorder instead of
        // sending.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode) {

                case 100:
                    // Codes 100 and 110 call getExtras without a null check, so their results must
                    // carry extras.
                    if (data.getExtras().containsKey("imagePath")) {
                        mediaFilePath = data.getStringExtra("imagePath");
                    }
                    if (data.getExtras().containsKey("imageCaption")) {
                        caption = data.getStringExtra("imageCaption");
                    }
                    LogUtils.infoMsg("photopath" + mediaFilePath);
                    LogUtils.infoMsg("caption" + caption);
                    notifyMessage("1");
                    break;
                case 110:
                    // The custom gallery reports whether the pick was a video in the isVideo
                    // extra; when the extra is absent it is treated as an image.
                    boolean selectedOption = data.getBooleanExtra("isVideo", false);
                    if (selectedOption) {
                        if (data.getExtras().containsKey("imagePath")) {
                            mediaFilePath = data.getStringExtra("imagePath");
                        }
                        if (data.getExtras().containsKey("imageCaption")) {
                            caption = data.getStringExtra("imageCaption");
                        }
                        notifyMessage("8");
                    } else {
                        if (data.getExtras().containsKey("imagePath")) {
                            mediaFilePath = data.getStringExtra("imagePath");
                        }
                        if (data.getExtras().containsKey("imageCaption")) {
                            caption = data.getStringExtra("imageCaption");
                        }
                        notifyMessage("1");

                    }
                    BKRalberexUserInfo.createGroupChatEvent("gallery", userId, senderGender, senderName, alarmId);

                    LogUtils.infoMsg("Galleryphotopath" + mediaFilePath);
                    LogUtils.infoMsg("caption" + caption);
                    break;
                case 200:
                    // The recorder returns type "video" or "image" plus selectedOption: 0 sends, 1
                    // retakes, and any other value does nothing.
                    if(data!=null && data.hasExtra("type")) {
                        if (data.getStringExtra("type").equalsIgnoreCase("video")) {
                            hideSoftKeyBoard();
                            int intExtra = data.getIntExtra("selectedOption", -1);
                            if (intExtra == 0) {
                                if (data.getExtras().containsKey("imagePath")) {
                                    mediaFilePath = data.getStringExtra("imagePath");
                                }
                                if (data.getExtras().containsKey("imageCaption")) {
                                    caption = data.getStringExtra("imageCaption");
                                }
                                notifyMessage("8");
                                BKRalberexUserInfo.createGroupChatEvent("shoot", userId, senderGender, senderName, alarmId);
                            } else if (intExtra == 1) {
                                mediaFilePath = "";
                                onClickVideo();
                            }
                        } else if (data.getStringExtra("type").equalsIgnoreCase("image")) {
                            int intExtra = data.getIntExtra("selectedOption", -1);
                            if (intExtra == 0) {
                                if (data.getExtras().containsKey("imagePath")) {
                                    mediaFilePath = data.getStringExtra("imagePath");
                                }
                                if (data.getExtras().containsKey("imageCaption")) {
                                    caption = data.getStringExtra("imageCaption");
                                }
                                LogUtils.infoMsg("photopath" + mediaFilePath);
                                LogUtils.infoMsg("caption" + caption);
                                notifyMessage("1");
                                BKRalberexUserInfo.createGroupChatEvent("shoot", userId, senderGender, senderName, alarmId);
                            } else if (intExtra == 1) {
                                mediaFilePath = "";
                                onClickVideo();
                            }
                        }
                    }

                    break;
                case 202:
                    if(data!=null) {
                        int intExtra = data.getIntExtra("selectedOption", -1);
                        if (intExtra == 0) {
                            // Code 202 updates only the caption, so the video is taken from
                            // whatever mediaFilePath already holds.
                            if (data.getExtras().containsKey("imageCaption")) {
                                caption = data.getStringExtra("imageCaption");
                            }
                            notifyMessage("8");
                        } else if (intExtra == 1) {
                            mediaFilePath = "";
                            onClickVideo();
                        }
                    }
                    break;
                case 203:
                    if(data!=null) {
                        int intExtra = data.getIntExtra("selectedOption", -1);
                        if (intExtra == 0) {
                            if (data.getExtras().containsKey("imagePath")) {
                                mediaFilePath = data.getStringExtra("imagePath");
                            }
                            if (data.getExtras().containsKey("imageCaption")) {
                                caption = data.getStringExtra("imageCaption");
                            }
                            LogUtils.infoMsg("photopath" + mediaFilePath);
                            LogUtils.infoMsg("caption" + caption);
                            notifyMessage("1");
                        } else if (intExtra == 1) {
                            mediaFilePath = "";
                            onClickVideo();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    public void sendMessage()
    {
        // Sends trimmed non-empty text as type "0" to the room with an empty receiver id, stamped
        // with the chat services' timestamp, and then clears the input. Empty or whitespace-only
        // text is ignored and the input is left as it is.
        String newMsg = message.getText().toString().trim();
        if (newMsg.length() > 0)
        {
            mXmppMessage = new XMPPMessages();
            mXmppMessage.setType("0");
            mXmppMessage.setMessage(newMsg);
            mXmppMessage.setSenderImagePath(userProfilePath);
            mXmppMessage.setReceiverId("");
            mXmppMessage.setTimeStamp(app.getChatServices().getCurrentTimeStamp());
            mXmppMessage.setAlarmId(alarmId);
            mXmppMessage.setMediaPath("");
            app.getChatServices().sendMessage(null, mXmppMessage, "1");
            message.setText("");
        }
    }

    public String welcomeMessage(String attendedPosition) {
        // Builds the JSON string passed to joinGroup when others have joined. It is type "5" with
        // the attended position as text, this alarm's id, a timestamp in whole Unix seconds, and
        // the sender's chat user name and display name from preferences. data is created before
        // any put, so a JSONException still returns the fields added so far.
        String receiverId = app.getChatServices().getUserAddress(otherUserId);
        String userName = SharedPreferencesUtils.readString(GroupChatActivity.this, "name", "");
        String userID = SharedPreferencesUtils.readString(GroupChatActivity.this, "chatUserName", "");
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("type", "5");
            data.put("text", attendedPosition);
            data.put("alarmid", alarmId);
            data.put("simagepath", "");
            data.put("murl", "");
            data.put("rid", receiverId);
            data.put("ctype", "1");
            data.put("special", "no");
            data.put("ts", "" + System.currentTimeMillis() / 1000);
            data.put("sid", userID);
            data.put("sname", userName);
            data.put("sgender", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }


    public void leaveChatMessage()
    {
        // Same JSON shape as welcomeMessage but with empty text, sent straight to the room through
        // mChat; nothing is sent while mChat is null. participateAlarm calls it before the final
        // attendance report.
        String receiverId = app.getChatServices().getUserAddress(otherUserId);
        String userName = SharedPreferencesUtils.readString(GroupChatActivity.this, "name", "");
        String userID = SharedPreferencesUtils.readString(GroupChatActivity.this, "chatUserName", "");
        try
        {
            JSONObject data = new JSONObject();
            data.put("type", "5");
            data.put("text", "");
            data.put("alarmid",alarmId);
            data.put("simagepath", "");
            data.put("murl", "");
            data.put("rid", receiverId);
            data.put("ctype","1");
            data.put("special", "no");
            data.put("ts", "" + System.currentTimeMillis() / 1000);
            data.put("sid", userID);
            data.put("sname", userName);
            data.put("sgender", "");
            if (mChat != null) {
                mChat.sendMessageToGroup(data.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private XMPPMessages getNoneJoined() {
        // Local-only list entry of type "9" that holds the no-people-joined notice. It is marked
        // as sent by this user and already uploaded, and participateAlarm adds it straight to the
        // group message list instead of sending it over XMPP.
        XMPPMessages xMsg = new XMPPMessages();
        xMsg.setType("9");
        xMsg.setMessage(getString(R.string.group_chat_bo_people_joined));
        xMsg.setTimeStamp("" + System.currentTimeMillis()/1000);
        xMsg.setReceiverId("");
        xMsg.setAlarmId("");
        xMsg.setSenderImagePath("");
        xMsg.setMediaPath("");
        xMsg.setBlockedByMe("");
        xMsg.setWhomIBlocked("");
        xMsg.setSenderId(userId);
        xMsg.setSender(true);
        xMsg.setSenderName("");
        xMsg.setFileUploaded(true);
        xMsg.setGender("");
        return xMsg;
    }

    public void notifyMessage(String messageType)
    {
        // Builds a media message from mediaFilePath and caption, moves the file into the sent
        // directory for its type under the message timestamp, and hands it to notifyMediaMessage.
        // Types "8" (video), "2" (audio) and "1" (image) are moved; other types keep the original
        // path. Example: audio with timestamp 12345 becomes the audio sent directory plus
        // "/12345.mp3". mediaFilePath must not be null, since new File(null) throws.
        File mediaFile = new File(mediaFilePath);
        // The scanner is built from the original path, before any rename.
        SingleMediaScanner sm = new SingleMediaScanner(context,
                new File(mediaFilePath));
        mXmppMessage = new XMPPMessages();
        mXmppMessage.setType(messageType);

        mXmppMessage.setMessage(caption);
        mXmppMessage.setSenderImagePath(userProfilePath);
        mXmppMessage.setReceiverId("");
        mXmppMessage.setTimeStamp(app.getChatServices().getCurrentTimeStamp());
        mXmppMessage.setMediaPath(mediaFilePath);
        mXmppMessage.setAlarmId(alarmId);
        switch (messageType)
        {
            case "8":
                // The thumbnail is saved as a quality-75 JPEG named by the timestamp in the video
                // thumbnail directory, and write errors are only logged. The video itself is moved
                // only when a bitmap was produced.
                Bitmap bmp = BitmapUtils.getThumbnailBitmap(mediaFilePath);
                if (bmp != null)
                {
                    try
                    {
                        mXmppMessage
                                .setThumbPath(RALBEREX_VIDEO_THUMB_SENT_DIRECTORY
                                        + File.separator
                                        + mXmppMessage.getTimeStamp()
                                        + ".jpeg");
                        LogUtils.infoMsg("file        " +
                                mXmppMessage.getThumbPath());
                        FileOutputStream fileOutputStream = new FileOutputStream(
                                mXmppMessage.getThumbPath());
                        bmp.compress(Bitmap.CompressFormat.JPEG, 75,
                                fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (FileNotFoundException e1)
                    {
                        e1.printStackTrace();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    // If the file does not exist, the message keeps the original path.
                    if (mediaFile != null && mediaFile.exists())
                    {
                        String filePath = RALBEREX_VIDEO_SENT_DIRECTORY
                                + File.separator + mXmppMessage.getTimeStamp()
                                + ".mp4";
                        mediaFile.renameTo(new File(filePath));
                        mXmppMessage.setMediaPath(filePath);
                    }

                }
                break;
            case "2":
                if (mediaFile != null && mediaFile.exists())
                {
                    String filePath = RALBEREX_AUDIO_SENT_DIRECTORY
                            + File.separator + mXmppMessage.getTimeStamp()
                            + ".mp3";
                    mediaFile.renameTo(new File(filePath));
                    mXmppMessage.setMediaPath(filePath);
                }
                break;
            case "1":
                if (mediaFile != null && mediaFile.exists())
                {
                    String filePath = RALBEREX_IMAGE_SENT_DIRECTORY
                            + File.separator + mXmppMessage.getTimeStamp()
                            + ".jpeg";
                    mediaFile.renameTo(new File(filePath));
                    mXmppMessage.setMediaPath(filePath);
                }
                break;
        }

        app.getChatServices().notifyMediaMessage(mXmppMessage, "1");
        // Clears the input after a media send.
        message.setText("");
    }

    public void showchatOptions(int visible)
    {
        // Applies the same visibility to the options bar and the panel container. Opening hides
        // the keyboard and marks the plus button selected, which onClick reads to toggle; closing
        // re-enables the share and winks options and clears their selection.
        chatOptions.setVisibility(visible);
        mFragmentContainer.setVisibility(visible);
        if (visible == View.VISIBLE)
        {
            KeyBoardUtils.hideKeyBoard(GroupChatActivity.this);
            mPlus.setSelected(true);
        } else
        {
            enableLayouts();
            mPlus.setSelected(false);
        }
    }

    private void enableLayouts()
    {

        shareLayout.setEnabled(true);
        shareLayout.setSelected(false);
        winkLayout.setEnabled(true);
        winkLayout.setSelected(false);
    }

    private void createFlurryEvent(String eventName)
    {
        // Logs an analytics event with the alarm type, content type, user id, alarm time in the
        // device's 12- or 24-hour format, gender (defaulting to "male") and country. Random alarms
        // are reported as "surprise" instead of their category.
        String gender = SharedPreferencesUtils.readString(this, "gender", "male");
        String country = SharedPreferencesUtils.readString(this, "country", "");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        if (ralberexAlarm.getIsRandom().equalsIgnoreCase("yes"))
        {
            hashMap.put("Ralberex_Type", "surprise");
        } else
        {
            hashMap.put("Ralberex_Type", ralberexAlarm.getCategory());
        }
        hashMap.put("Content_Type", ralberexAlarm.getContentType());
        hashMap.put("User_ID", userId);
        hashMap.put(
                "Ralberex_Time",
                RalberexAlarmUtils.getAlarmTime(
                        ralberexAlarm.getAlarmDate(),
                        DateFormat.is24HourFormat(this)));
        hashMap.put("User_Gender", gender);
        hashMap.put("User_Country", country);
        FlurryAgent.logEvent(eventName, hashMap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from sending a final report after the screen is gone.
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
        // Released only if still held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // mConnection is assigned at construction, so every destroy leaves the room (when bound)
        // and unbinds the service.
        if(mConnection!=null) {
            if(mChat!=null) {
                mChat.leaveGroup(alarmId);
            }
            unbindService(mConnection);
        }
        closeFlurryEvent("Group_Chat_Screen");
        // Removes the receiver registered in onStart.
        unregister();
        try
        {
            if (mAdapter != null)
            {
                mAdapter.releaseResource();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * timePassed starts at 1 and grows by one per tick, and sendAudioFile treats a count of two or
     * fewer as too short. onFinish sends the recording automatically once the cap is reached.
     */
    public class RecordCountDownTimer extends CountDownTimer
    {

        private long timePassed = 1;

        public RecordCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            // Example: after 30 ticks duration is 1000, so the label shows 31000 minus 1000 ms as
            // "0:30".
            final String time = String.format("0:%1$02d  ",
                    TimeUnit.MILLISECONDS.toSeconds(AUDIO_RECORD_DURATION
                            - duration));
            mRecordTime.setText(time);
            // The send runs 100 ms later through a new Handler rather than inside the timer
            // callback.
            new Handler().postDelayed(new Runnable()
            {

                public void run()
                {
                    sendAudioFile();
                }
            }, 100);

        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            duration = duration - INTERVAL_DURATION;
            // Elapsed time is the cap minus the time remaining; with 21000 ms left the label reads
            // "0:10" followed by two spaces.
            String time = String.format("0:%1$02d  ",
                    TimeUnit.MILLISECONDS
                            .toSeconds(AUDIO_RECORD_DURATION
                                    - millisUntilFinished));
            mRecordTime.setText(time);
            timePassed += 1;

        }

        public long getTimePassed()
        {
            return timePassed;
        }

        public void resetTimePassed()
        {
            timePassed = 1;
        }
    }

    public void registerBroadcast() {
        // Listens for attendance updates, connection loss, a loss that also asks for periodic
        // reconnection, and connection restored.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralberex.alarm.attend");
        intentFilter.addAction("com.ralberex.xmpp.muc");
        intentFilter.addAction("com.ralberex.xmpp.muc.ping");
        intentFilter.addAction("com.ralberex.xmpp.muc.status");
        if (Build.VERSION.SDK_INT >= SDK_RECEIVER_EXPORT_FLAGS) {
            registerReceiver(broadcastReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    public void unregister() {
        // Swallows the IllegalArgumentException raised when the receiver is not registered, so
        // calling this twice is harmless.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {

        }

    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A dynamically registered receiver runs onReceive on the main thread, so views are
            // updated directly here.
            if (intent.getAction().equalsIgnoreCase("com.ralberex.alarm.attend")) {
                updateUserStatus();
            } else if (intent.getAction().equalsIgnoreCase("com.ralberex.xmpp.muc")) {
                // Red banner with the connection-lost text; it stays visible until a status
                // broadcast arrives.
                mReconnectingText.setBackgroundColor(mResources.getColor(android.R.color.holo_red_light));
                mReconnectingText.setText(mResources.getString(R.string.connection_lost));
                mReconnectingText.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equalsIgnoreCase("com.ralberex.xmpp.muc.ping")) {
                mReconnectingText.setBackgroundColor(mResources.getColor(android.R.color.holo_red_light));
                mReconnectingText.setText(mResources.getString(R.string.connection_lost));
                mReconnectingText.setVisibility(View.VISIBLE);
                // Also asks the chat services to reconnect at regular intervals.
                app.getChatServices().reconnectToServerInRegularInterval();
            } else if (intent.getAction().equalsIgnoreCase("com.ralberex.xmpp.muc.status")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mListView.requestLayout();
                        mAdapter.notifyDataSetChanged();
                        // The chat services' group list is emptied and the adapter is pointed at
                        // the result.
                        app.getChatServices().clearGroupMessages();
                        mAdapter.setData(app.getChatServices().getGroupMessages());
                    }
                });
                mReconnectingText.setBackgroundColor(mResources.getColor(android.R.color.holo_green_light));
                mReconnectingText.setText(mResources.getString(R.string.connection_success));
                // The green success banner is hidden 1500 ms later.
                connectionHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mReconnectingText.setVisibility(View.GONE);

                    }
                }, 1500);
                // The history object and message listener are installed again for the new
                // connection, as in onServiceConnected.
                app.getChatServices().setMUCHistoryObject();
                app.getChatServices().setGroupChatMessageListener(
                        app.getChatServices().chatMessageListner);
                // If this user had earlier joined alongside others, the room is rejoined directly
                // with a null message; otherwise attendance is reported again and the join is
                // decided afresh.
                if(mUserJoinedPoistion!=-1 && todoJoin) {
                    mChat.joinGroup(alarmId, null);
                } else {
                    participateAlarm("","",false);
                }
            }
        }
    };
}
