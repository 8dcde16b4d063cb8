/*
 * Base activity that subclasses extend for shared setup and helpers. onCreate reads the saved user
 * id and theme, opens a cloud adapter and two SQLite adapters, creates the social helpers and one
 * reusable progress dialog, then registers internalBroadCast, which onDestroy unregisters. Most
 * alert helpers dismiss whatever the single public `dialog` field holds before building a fresh
 * one into it, so a new alert replaces one already showing. Date helpers turn alarm timestamps
 * into labels relative to today. Service helpers wrap app service calls with the progress dialog
 * and send failure codes to showErrorDailog, and stored alarm rows are rebuilt into RalberexAlarm
 * objects through two nested database queries.
 */
package com.ralberex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.AppLinks;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.quadavan.QuadaVan;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.utils.BKUtilLogger;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.HistoryTrackActivity;
import com.ralberex.app.alarm.AlarmReceiver;
import com.ralberex.app.alarm.VideoTutorialActivity;
import com.ralberex.app.callbacks.IAlertCallBack;
import com.ralberex.app.video.RecordVideoActivity;
import com.ralberex.bk.RalberexBkUICustomization;
import com.ralberex.custom.CircularProgressBarWithPrg;
import com.ralberex.custom.CustomTypefaceSpan;
import com.ralberex.custom.FacebookProfileShareCircularImageView;
import com.ralberex.custom.ImageViewRounded;
import com.ralberex.custom.ViewMoreSpannable;
import com.ralberex.custom.camera.crop.CropImage;
import com.ralberex.custom.quickaction.QuickAction;
import com.ralberex.model.CloudAdapter;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.Social.Facebook;
import com.ralberex.model.Social.TwitterUtils;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AnimUtils;
import com.ralberex.utils.AppUtils;
import com.ralberex.utils.Constants;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.RalberexStringUtils;
import com.ralberex.utils.GooglePlusImpl;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.MyExceptionHandler;
import com.ralberex.utils.NetworkUtils;
import com.ralberex.utils.SharedPreferencesUtils;
import com.ralberex.utils.UtilsMethods;
import com.ralberex.utils.camera.CameraActivity;
import com.ralberex.utils.gallery.CropSquareTransformation;
import com.ralberex.utils.gallery.CustomGalleryActivity;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the constant interfaces lets the body use their constants unqualified, such as OK,
 * COUNTRY_DATABASE_TABLES, RALBEREX_TABLES and RETREIVE_COUNTRIES.
 */
public class BaseActivity extends FragmentActivity implements RalberexConstants, CloudConstants, DatabaseConstants {
    /**
     * Static, so hasImmersive is computed once per process and shared by every instance; once
     * cached is true, later calls just read the stored hasImmersive value.
     */
    private static boolean cached;
    private static boolean hasImmersive;
    /**
     * Points at the keep-it button of the most recently built presence quick action so
     * setKeepRalberexText can relabel it; stays null until ralberexPresenceQuickACtion runs.
     */
    private TextView keepit;
    public static interface INotificationClicks {
        public void onNotificationClick(Object notificationData, String notificationType, String userId);
    }

    /**
     * Carries the choice made in the presence quick action: onClickRalberexPresence passes true
     * for the change-time button and false for both keep-it and cancel.
     */
    public interface RalberexReplaceCallback {
        public void onReplace(boolean isChangeTime);
    }

    /**
     * Receives the bitmap drawn by createBitmap once a share card or profile picture has been laid
     * out off screen.
     */
    public interface FacebookBitmapCallBack {

        public void onBitmapCreated(Bitmap bitmap);

    }

    public interface ISkipListener {
        public void onClickSkip();
    }

    public static interface onFaceBookErrorCallbac {
        public void onError(String errorMsg);

        public void onSuccess(String alarmId);
    }

    /**
     * Outcome of hendleFaceBookAppLink and getAlarmFromDb: onSuccess gets an alarm from the local
     * database or the server, onUserPage gets the linked user id, and onFailure fires when the
     * alarm id parameter is present but empty.
     */
    public static interface onApplinkRecieved {
        public void onSuccess(RalberexAlarm alarm);

        public void onUserPage(String userId);

        public void onFailure(Object data);
    }
    protected TwitterUtils twitter;
    /**
     * Set by ralberexPresenceQuickACtion and read by onClickRalberexPresence at click time, so
     * building a new quick action also redirects clicks from an older one.
     */
    private RalberexReplaceCallback replaceCallBack;
    /**
     * Subclasses assign their title view here; setScreenTitle does nothing while it is null.
     */
    public TextView mScreenTitle = null;
    public CloudAdapter mCloudAdapter = null;
    /**
     * Adapter for the "Ralberex" database; cancelAllPrevAlarms deletes that same database file by
     * name.
     */
    public DatabaseAdapter dbAdapter = null;
    /**
     * Adapter for the bundled country database, read in this class only by getCountryList.
     */
    public DatabaseAdapter countryDBAdapter = null;
    /**
     * Built once in onCreate and reused by showProgressDialog and dismissProgressDialog, so
     * neither may be called before onCreate has run.
     */
    private Dialog progressDialog = null;
    /**
     * The application object cast in onCreate; the service helpers reach the alarm, user and chat
     * services through it.
     */
    public RalberexApplication app = null;
    public GooglePlusImpl googlePlusImpl = null;
    public Context context = null;
    /**
     * Set by onClickCamera to a timestamped JPEG path in external storage; doCrop hands it to the
     * crop screen as its input data, so doCrop depends on onClickCamera having run first.
     */
    public Uri mImageCaptureUri = null;
    /**
     * Single shared slot for the current alert or quick-action dialog; most dialog builders
     * dismiss what is here before replacing it, and touchEventCheck reads it.
     */
    public Dialog dialog = null;
    /**
     * Read from preferences once in onCreate and used by attendAlarm and the server fallback in
     * getAlarmFromDb; other methods reread the preference, so a login after onCreate reaches them
     * but not these two.
     */
    private String userId = "";

    /**
     * Tutorial overlay views that subclasses may set; dismissTutorialStep hides whichever of the
     * two is non-null.
     */
    public RelativeLayout customShaderView = null;
    public RelativeLayout popUp = null;

    protected Resources resources = null;
    /**
     * True between onResume and onPause; it is set before super.onResume so code running during
     * resume already sees true.
     */
    private boolean isActivityLive = false;
    /**
     * Holds the last id returned by createCustomEvent; when the analytics instance is missing the
     * previous value is returned again, initially the empty string.
     */
    private String mEventID = "";
    public Facebook facebook = null;
    /**
     * Reassigned whenever the progress overlay is shown or dismissed, so it refers to the
     * ralberex_prg view of the last parent passed in.
     */
    public CircularProgressBarWithPrg mRalberexProgress=null;
    /**
     * Last rectangle computed by getViewRect.
     */
    protected Rect rect=null;
    protected QuickAction action=null;
    /**
     * Refreshed from the "game_mode" preference each time showLevelView or showAchievementView
     * runs.
     */
    protected String gameMode="";
    /**
     * One array reused by getPoints, which overwrites all four entries on each call, so a caller
     * keeping an earlier result sees the new corners.
     */
    private Point[] points=new Point[4];


    /**
     * attendAlarm passes the updated alarm on service code 100 and null for every other code.
     */
    public interface IAttendAlarmListener {
           public void attendedUsers(RalberexAlarm alarm);
       }

    /**
     * setAppTheme runs after super.onCreate but before a subclass inflates its layout following
     * its own super.onCreate call, so the chosen theme applies to that layout; the receiver
     * registered at the end is released in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default uncaught exception handler each time any subclass is
        // created, handing it this activity and the home activity class.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,RalberexHomeActivity.class));
        resources = getResources();
        setAppTheme();
        userId = SharedPreferencesUtils.readString(this, "userId", "");
        context = this;
        mCloudAdapter = new CloudAdapter(this);
        countryDBAdapter=new DatabaseAdapter(context, "ralberex_country_database.db",6,COUNTRY_DATABASE_TABLES,true);
        dbAdapter = new DatabaseAdapter(context, "Ralberex",6,RALBEREX_TABLES,false);
        facebook = new Facebook(this);
        twitter=new TwitterUtils(this);
        googlePlusImpl = new GooglePlusImpl(this);
        app = (RalberexApplication) getApplication();

        // The progress dialog is built once with the animated dialog style and the dialog_progress
        // layout, and its spinner is tinted below.
        progressDialog = new Dialog(this, R.style.CustomDialogAnim);
        progressDialog.setContentView(R.layout.dialog_progress);
        ProgressBar mProgressBar = (ProgressBar) progressDialog.findViewById(R.id.progress);
        // MULTIPLY blends blue_color into the indeterminate drawable's pixels, recolouring the
        // spinner without replacing the drawable.
        mProgressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.blue_color), PorterDuff.Mode.MULTIPLY);
        // Registered for the whole lifetime of the activity rather than only while resumed, so
        // level broadcasts also reach paused activities until onDestroy.
        registerLevelBroadCast();

    }

    /**
     * Builds a new options object per call: a transparent placeholder both while loading and for
     * an empty URI, memory and disk caching, power-of-two downsampling, full ARGB_8888 colour, a
     * 100 ms delay before loading, and CropSquareTransformation applied to each decoded bitmap.
     */
    public DisplayImageOptions getDisplayOptions() {
        DisplayImageOptions options;
        options= new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.rectangle_transparent_black)
                .showImageForEmptyUri(R.drawable.rectangle_transparent_black)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100)
                .postProcessor(new CropSquareTransformation()).build();
        return options;
    }

    /**
     * Only "aurora", in any case, selects the white theme; the default "midnight blue", an empty
     * string or any other value selects the blue one. It must run before the content view is set
     * to take effect.
     */
    public void setAppTheme()
    {
        String theme=SharedPreferencesUtils.readString(this, "theme", "midnight blue");
        if (theme!=null&&theme.length()>0&&theme.equalsIgnoreCase("aurora")) {
            setTheme(R.style.AppThemeWhite);
        }
        else
        {
            setTheme(R.style.AppThemeBlue);
        }
    }

    /**
     * Removes any fragment already tagged "dialog" in the same transaction before showing the new
     * one, so two tutorials do not stack; addToBackStack lets Back dismiss it. This uses the
     * framework fragment manager, not the support one.
     */
    public void showTutorialDialog(String type) {
        FragmentManager frgManager = getFragmentManager();
        FragmentTransaction ft = frgManager.beginTransaction();

        Fragment prev = frgManager.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        TutorialDialogFragment dialog = TutorialDialogFragment.newInstance(type);
        dialog.show(ft, "dialog");
    }
    /**
     * The recording result comes back through onActivityResult with request code 200.
     */
    public void onClickVideo() {
        Intent intent = new Intent(this, RecordVideoActivity.class);
        startActivityForResult(intent, 200);
    }

    /**
     * ACTION_PICK with a null URI and a video MIME type lets an installed picker choose a video;
     * the result arrives with request code 201.
     */
    public void onClickVideoGallery() {
        Intent videoGallery = new Intent(Intent.ACTION_PICK, null);
        videoGallery.setType("video/*");
        startActivityForResult(videoGallery, 201);
    }
    /**
     * Guarded by isFinishing because showing a dialog on the window of a finishing activity can
     * throw.
     */
    public void showProgressDialog() {
        if(!isFinishing()) {
            progressDialog.show();
        }
        else {
            progressDialog.dismiss();
            if(!isFinishing()) {
                progressDialog.show();
            }
        }

    }

    /**
     * Deletes on the server first; the local record is removed, and operationComplete notified,
     * only when the service reports code 100. Any other code just hides the progress dialog, with
     * no alert and no call to operationComplete.
     */
    public void deleteItem(final RalberexAlarm ralberexAlarm, final DatabaseAdapter.OperationComplete operationComplete) {
        showProgressDialog();
        String userId = SharedPreferencesUtils.readString(context, "userId", "");
        app.getAlarmServices().deleteAlarm(userId, ralberexAlarm.getAlarmId(), new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte errorCode, Object object) {
                dismissProgressDialog();
                if (errorCode == 100) {
                    app.getAlarmServices().deleteAlarmRecord(ralberexAlarm.getAlarmId(), operationComplete);
                }
            }
        });
    }

    /**
     * The content container consumes its own touches, so taps inside the dialog body never reach
     * root_view, while a touch on root_view outside it dismisses. Every layout passed in must
     * contain add_quick_view, since that lookup is used without a null check; root_view is
     * optional.
     */
    public void cancelDialog(final Dialog dialog) {
        if (dialog!=null){
            LinearLayout dView = (LinearLayout) dialog.findViewById(R.id.add_quick_view);
            dView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.root_view);
            if (layout!=null){
                layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                });
            }
        }
    }



    /**
     * Ending any open timed event with the same name first means a screen visited twice does not
     * leave two overlapping timers; closeFlurryEvent ends the one started here.
     */
    public void createFlurryScreenEvent(String screen) {
        FlurryAgent.endTimedEvent(screen);
        FlurryAgent.logEvent(screen, true);
    }

    public void closeFlurryEvent(String screen) {
        FlurryAgent.endTimedEvent(screen);
    }
    /**
     * Only buttonTitles[0] is inspected: "OK" in any case loads array_ok, anything else loads
     * array_yes, and the caller's other titles are ignored. Type 0 shows a cancelable
     * single-button dialog with the first loaded title; any other type shows the two-button
     * dialog, so the loaded array needs at least two entries there.
     */
    public void showInfoAlert(String message, int type, String[] buttonTitles, IAlertCallBack alertCallback) {
        String[] buttons = null;
        if (buttonTitles[0].equalsIgnoreCase("OK"))
            buttons = resources.getStringArray(R.array.array_ok);
        else
            buttons = resources.getStringArray(R.array.array_yes);
        if (type == 0) {
            ShowSingleButtonDialog(message, buttons[0], alertCallback, true,false);
        } else {
            showMultiButtonDialg(message, buttons, alertCallback, true);
        }
    }

    /**
     * Uses the caller's titles as given: type 0 needs one entry, every other type needs two.
     */
    public void showInfoAlert(String message, int type, String[] buttonTitles, IAlertCallBack alertCallback, boolean isDialogCancelable) {
        if (type == 0) {
            ShowSingleButtonDialog(message, buttonTitles[0], alertCallback, isDialogCancelable,false);
        } else {
            showMultiButtonDialg(message, buttonTitles, alertCallback, isDialogCancelable);
        }
    }

    /**
     * Both buttons dismiss first, then report true for the first button and false for the second.
     * Dismissal by Back or an outside touch gives no callback at all.
     */
    private void showMultiButtonDialg(String message, String[] buttonTitles, final IAlertCallBack alertCallback, boolean isDialogCancelable) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(this, R.style.CustomDialogAnimTheme);
        dialog.getWindow().setAttributes(dialogParams(dialog, 0));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        dialog.setContentView(R.layout.multibutton_dialog_ralberex);
        // Installed whatever isDialogCancelable says, so a touch on root_view outside the message
        // body still dismisses the dialog, without a callback.
        cancelDialog(dialog);
        TextView mMessage = (TextView) dialog.findViewById(R.id.alert_message);
        mMessage.setText(message);

        TextView mOk = (TextView) dialog.findViewById(R.id.alert_ok);
        mOk.setText(buttonTitles[0]);
        mOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (alertCallback != null) {
                    alertCallback.callback(true);
                }
            }
        });

        TextView mCancel = (TextView) dialog.findViewById(R.id.alert_cancel);
        mCancel.setText(buttonTitles[1]);
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (alertCallback != null) {
                    alertCallback.callback(false);
                }
            }
        });
        dialog.setCancelable(isDialogCancelable);
        dialog.setCanceledOnTouchOutside(isDialogCancelable);
        if(!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Same flow as showMultiButtonDialg but with the update_alert_dialogue layout; checkAPIVersion
     * uses it with cancelable set to false.
     */
    public void showMultiButtonAlert(String message, String[] buttonTitles, final IAlertCallBack alertCallback, boolean isDialogCancelable) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(this, R.style.CustomDialogAnimTheme);
        dialog.getWindow().setAttributes(dialogParams(dialog, 0));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        dialog.setContentView(R.layout.update_alert_dialogue);
        cancelDialog(dialog);
        TextView mMessage = (TextView) dialog.findViewById(R.id.alert_message);
        mMessage.setText(message);

        TextView mOk = (TextView) dialog.findViewById(R.id.alert_ok);
        mOk.setText(buttonTitles[0]);
        mOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (alertCallback != null) {
                    alertCallback.callback(true);
                }
            }
        });

        TextView mCancel = (TextView) dialog.findViewById(R.id.alert_cancel);
        mCancel.setText(buttonTitles[1]);
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (alertCallback != null) {
                    alertCallback.callback(false);
                }
            }
        });
        dialog.setCancelable(isDialogCancelable);
        dialog.setCanceledOnTouchOutside(isDialogCancelable);
        if(!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Dismisses the quick action before reporting, then maps the pressed view to the callback:
     * cancel and keep-it both report false, change-time reports true, and any other id reports
     * nothing.
     */
    protected View.OnClickListener onClickRalberexPresence = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ralberexPresenceQuickAction.dismiss();
            switch (v.getId()) {
                case R.id.alert_cancel:
                    if (replaceCallBack != null) {
                        replaceCallBack.onReplace(false);
                    }
                    break;
                case R.id.keepit:
                    if (replaceCallBack != null) {
                        replaceCallBack.onReplace(false);
                    }
                    break;
                case R.id.changetime:
                    if (replaceCallBack != null) {
                        replaceCallBack.onReplace(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the presence quick action; because getQuickActionDialog also stores it in `dialog`,
     * both fields refer to the same dialog until another helper replaces `dialog`.
     */
    public Dialog ralberexPresenceQuickAction;

    /**
     * Builds the quick action but does not show it; the caller must call show on
     * ralberexPresenceQuickAction, and may call setKeepRalberexText first to label the keep-it
     * button.
     */
    public void ralberexPresenceQuickACtion(RalberexReplaceCallback replaceCallBack) {
        View view = getLayoutInflater().inflate(R.layout.popup_ralberex_presence_alert, null);
        ralberexPresenceQuickAction = getQuickActionDialog(view);
        TextView replace = ((TextView) ralberexPresenceQuickAction.findViewById(R.id.changetime));
        keepit = ((TextView) ralberexPresenceQuickAction.findViewById(R.id.keepit));
        TextView cancel = ((TextView) ralberexPresenceQuickAction.findViewById(R.id.alert_cancel));
        replace.setOnClickListener(onClickRalberexPresence);
        keepit.setOnClickListener(onClickRalberexPresence);
        cancel.setOnClickListener(onClickRalberexPresence);
        // Overrides the cancelable defaults set by getQuickActionDialog, so Back and outside
        // touches do not close it, though the root_view listener installed by cancelDialog still
        // can.
        ralberexPresenceQuickAction.setCancelable(false);
        ralberexPresenceQuickAction.setCanceledOnTouchOutside(false);
        this.replaceCallBack = replaceCallBack;
    }

    public static interface DeleteAlarmCallBack {
        public void onDeleteClicked(boolean userClicked);
    }

    /**
     * Confirmation with fixed "yes"/"no" labels: yes dismisses and calls onDeleteClicked(true);
     * no, Back and outside touches only dismiss, so the callback is never told false.
     */
    public void deleteAlarm(String message, final DeleteAlarmCallBack callback) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(this, R.style.CustomDialogAnimTheme);
        dialog.getWindow().setAttributes(dialogParams(dialog, 0));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        dialog.setContentView(R.layout.update_alert_dialogue);
        cancelDialog(dialog);
        TextView mMessage = (TextView) dialog.findViewById(R.id.alert_message);
        mMessage.setText(message);
        TextView mOk = (TextView) dialog.findViewById(R.id.alert_ok);
        mOk.setText("yes");
        mOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onDeleteClicked(true);
                }
            }
        });

        TextView mCancel = (TextView) dialog.findViewById(R.id.alert_cancel);
        mCancel.setText("no");
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        if(!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Fills the keepfirst format string with the given date text; does nothing until the presence
     * quick action has been built.
     */
    public void setKeepRalberexText(String date) {
        if (keepit != null) {
            keepit.setText(resources.getString(R.string.keepfirst, date));
        }
    }

    public static interface CountryListListener {
        public void resultSet(String[] countries);

    }

    /**
     * For weekly alarms selectedDays is a comma list of 1-based indices into getDays(); index 0 is
     * held back and appended last. Example: "3,1,5" gives days[2] + " " + days[4] + " " + days[0].
     * Non-weekly alarms hide the view; a weekly alarm with an empty list leaves visibility and
     * text as they were. A non-numeric entry throws NumberFormatException.
     */
    public void setWeekDay(RalberexAlarm ralberexAlarm, TextView weekday, boolean isFromHome) {
        if (ralberexAlarm.getFrequency().equalsIgnoreCase("weekly")) {
            String[] days = RalberexAlarmUtils.getDays();
            if (ralberexAlarm.getSelectedDays().length() > 0) {
                weekday.setVisibility(View.VISIBLE);
                String[] selectedDays = ralberexAlarm.getSelectedDays().split(",");
                StringBuilder builder = new StringBuilder();
                String sundayText = "";
                for (int i = 0; i < selectedDays.length; i++) {
                    // Entries outside 1 to days.length become indices outside the array and throw
                    // ArrayIndexOutOfBoundsException.
                    int day = Integer.parseInt(selectedDays[i]) - 1;
                    if (day == 0) {
                        sundayText = days[day];
                    } else {
                        builder.append(days[day] + " ");
                    }
                }
                builder.append(sundayText);
                weekday.setText(builder.toString());
            }
        } else
            weekday.setVisibility(View.GONE);
    }

    /**
     * Shows only when the "game_mode" preference is "on", which is off by default since the
     * fallback is empty, and the level name is non-empty. The banner is added over
     * android.R.id.content, its message is found through the activity so the first alert_message
     * in the hierarchy is used, and it is removed after three seconds. Any exception is caught and
     * logged.
     */
    public void showLevelView(String levelname) {
        gameMode=SharedPreferencesUtils.readString(context, "game_mode", "");
        if(gameMode.equalsIgnoreCase("on")&&levelname!=null){
            try{
                if( levelname.length()>0){
                    final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
                    if (rootView != null) {
                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final LinearLayout inflate = (LinearLayout) layoutInflater.inflate(R.layout.dailog_reached_level, null);
                        rootView.addView(inflate);
                        TextView level = (TextView) findViewById(R.id.alert_message);
                        levelname.replace("level", getString(R.string.level_text));
                        // The purple span below is placed with indexOf, so the formatted text must
                        // contain levelname exactly; a miss gives -1, setSpan throws, and the
                        // catch leaves the plain text showing.
                        level.setText(getString(R.string.reached_level, levelname));
                        String myString = level.getText().toString();
                        SpannableString ss = new SpannableString(myString);
                        TextAppearanceSpan tas0 = new TextAppearanceSpan(this,R.style.bold_style);
                        // Bolds the first four characters of the formatted message, whatever
                        // reached_level starts with; a message shorter than four characters makes
                        // setSpan throw.
                        ss.setSpan(tas0, 0 , 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        TextAppearanceSpan tas = new TextAppearanceSpan(this,R.style.purple_bold_style);
                        ss.setSpan(tas, myString.indexOf(levelname), myString.indexOf(levelname) + levelname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        level.setText(ss, TextView.BufferType.SPANNABLE);


                        // Entry animation; the exit in onFinish swaps the third and fourth
                        // arguments to reverse the slide.
                        TranslateAnimation anim=AnimUtils.animateView(0f, 0f, -100f,0f, 200L,true, null);
                        inflate.setAnimation(anim);

                        // Only onFinish matters: after 3000 ms it starts the exit animation and
                        // removes the banner, while the one-second ticks are ignored.
                        CountDownTimer countDownTimer = new CountDownTimer(3000L, 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }
                            @Override
                            public void onFinish() {
                                TranslateAnimation anim=AnimUtils.animateView(0f, 0f, 0f,-100f, 200L,true, null);
                                inflate.setAnimation(anim);
                                rootView.removeView(inflate);
                            }
                        };
                        countDownTimer.start();
                    }
                }
             }catch(Exception e){
                 e.printStackTrace();
             }
        }
    }

    /**
     * Same three-second banner as showLevelView but with the invite layout, no game-mode check and
     * no styling; a null or empty message shows nothing.
     */
    public void showAlarmInviteSuccessMesseage(String InviteSuccessMesseage) {
        try{
            if(InviteSuccessMesseage!=null&&InviteSuccessMesseage.length()>0){
                final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
                if (rootView != null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final LinearLayout inflate = (LinearLayout) layoutInflater.inflate(R.layout.dailog_alram_success_anim, null);
                    rootView.addView(inflate);
                    TextView level = (TextView) findViewById(R.id.alert_message);
                    level.setText(InviteSuccessMesseage);
                    TranslateAnimation anim=AnimUtils.animateView(0f, 0f, -100f,0f, 200L,true, null);
                    inflate.setAnimation(anim);


                    CountDownTimer countDownTimer = new CountDownTimer(3000L, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }
                        @Override
                        public void onFinish() {
                            TranslateAnimation anim=AnimUtils.animateView(0f, 0f, 0f,-100f, 200L,true, null);
                            inflate.setAnimation(anim);
                            rootView.removeView(inflate);
                        }
                    };
                    countDownTimer.start();
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Like showLevelView, but isRecurrance shows the banner even with game mode off, and only the
     * level name is styled, in purple.
     */
    public void showAchievementView(String levelname, boolean isRecurrance) {
        gameMode=SharedPreferencesUtils.readString(context, "game_mode", "");
        if((gameMode.equalsIgnoreCase("on")||isRecurrance)&&levelname!=null){
            try{
                if( levelname.length()>0){
                    final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
                    if (rootView != null) {
                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final LinearLayout inflate = (LinearLayout) layoutInflater.inflate(R.layout.dailog_reached_level, null);
                        rootView.addView(inflate);
                        TextView level = (TextView) findViewById(R.id.alert_message);
                        level.setText(getString(R.string.reached_achievement, levelname));
                        String myString = level.getText().toString();
                        SpannableString ss = new SpannableString(myString);
                        TextAppearanceSpan tas = new TextAppearanceSpan(this,R.style.purple_bold_style);
                        ss.setSpan(tas, myString.indexOf(levelname), myString.indexOf(levelname) + levelname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        level.setText(ss, TextView.BufferType.SPANNABLE);
                        TranslateAnimation anim=AnimUtils.animateView(0f, 0f, -100f,0f, 200L,true, null);
                        inflate.setAnimation(anim);


                        CountDownTimer countDownTimer = new CountDownTimer(3000L, 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }
                            @Override
                            public void onFinish() {
                                TranslateAnimation anim=AnimUtils.animateView(0f, 0f, 0f,-100f, 200L,true, null);
                                inflate.setAnimation(anim);
                                rootView.removeView(inflate);
                            }
                        };
                    countDownTimer.start();
                    }
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Uses the non-animated CustomDialogTheme; the outside-touch dismissal from cancelDialog is
     * added only when cancelable, so a non-cancelable dialog closes only through its button.
     * mTitle true replaces the layout's title with ralberex_is_full, and the callback only ever
     * receives true.
     */
    public void ShowSingleButtonDialog(String message, String buttontext, final IAlertCallBack alertCallback, boolean cancelable,boolean mTitle) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.getWindow().setAttributes(dialogParams(dialog, 0));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        dialog.setContentView(R.layout.singlebutton_dialog_ralberex);
        if (cancelable)
            cancelDialog(dialog);
        TextView mTitleText = (TextView) dialog.findViewById(R.id.alert_title);
        if(mTitle){
            mTitleText.setText(getString(R.string.ralberex_is_full));
        }
        TextView mMessage = (TextView) dialog.findViewById(R.id.alert_message);
        mMessage.setText(message);

        TextView mOk = (TextView) dialog.findViewById(R.id.alert_ok);
        mOk.setText(buttontext);
        mOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (alertCallback != null) {
                    alertCallback.callback(true);
                }

            }
        });


        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        if(!isFinishing()) {
            dialog.show();
        }

    }

    private void checkForCrashes() {
	}


    /**
     * A level message saved in preferences is displayed two seconds after resume, except on the
     * slide tutorial, then cleared so it appears once. The delayed runnable still runs if the
     * activity is paused in the meantime.
     */
    @Override
    protected void onResume() {
        this.isActivityLive=true;
        super.onResume();
        LogUtils.infoMsg("On Resume");
        checkForCrashes();
        final String levelReachedMsg= SharedPreferencesUtils.readString(this, "levelReachedMsg", null);
        if(levelReachedMsg!=null && ! (this instanceof SlideTutorialActivity)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLevelView(levelReachedMsg);
                    SharedPreferencesUtils.writeString(context, "levelReachedMsg", null);
                }
            }, 2000);
        }
    }

    @Override
    protected void onPause() {
        this.isActivityLive=false;
        super.onPause();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Wraps the given view in the standard quick-action frame and stores the new dialog in
     * `dialog` without dismissing the one already there; it is returned unshown and cancelable
     * until the caller changes that. Its cancel button only dismisses.
     */
    public Dialog getQuickActionDialog(View addQuickActionview) {
        dialog = new Dialog(this, R.style.CustomDialogAnimTheme);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.getWindow().setAttributes(dialogParams(dialog, 0));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setContentView(R.layout.quickaction_dialog_ralberex);
        cancelDialog(dialog);
        LinearLayout addQuickView = (LinearLayout) dialog.findViewById(R.id.add_quick_view);
        // The caller's view goes inside add_quick_view, whose touch-consuming listener from
        // cancelDialog keeps taps on it from reaching root_view.
        addQuickView.addView(addQuickActionview);
        TextView mCancel = (TextView) dialog.findViewById(R.id.alert_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    /**
     * The event coordinates are compared with the decor view grown by the window touch slop on
     * every side. Example: with slop 16 and width 1080, x = 1090 is inside and x = 1100 outside; x
     * = -10 is inside and x = -20 outside.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context)
                .getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * Meant to be called from a subclass's touch handling, with `dialog` non-null. Only a fresh
     * press outside the window bounds dismisses, and only while the decor view exists.
     */
    public void touchEventCheck(MotionEvent event) {
        if (dialog.isShowing()
                && event.getAction() == MotionEvent.ACTION_DOWN
                && isOutOfBounds(this, event)) {
            if (getWindow().peekDecorView() != null)
                dialog.dismiss();
        }
    }

    /**
     * Skipped while finishing; the dialog then goes away with the activity window.
     */
    public void dismissProgressDialog() {
        if(!isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Uses the system-wide display density rather than this activity's resources and truncates.
     * Example: density 2.75 turns 10 dp into 27.5, returned as 27.
     */
    public int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Inverse of dpToPx, also truncating: 27 px at density 2.75 gives 9.81, returned as 9, so a
     * round trip can lose one unit.
     */
    public int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns the window's own attributes object after adjusting it, so callers passing it back to
     * setAttributes reapply the same values.
     */
    protected WindowManager.LayoutParams dialogParams(Dialog dialog, int color) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 0x000000 has zero alpha, so the window background is fully transparent and only the
        // layout draws; the dim flag below darkens what lies behind by a 0.4 dim amount.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x000000));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.4f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return lp;
    }

    /**
     * A reached level goes through two chained one-second delays, so showLevelView runs about two
     * seconds after the broadcast and the saved message is then cleared; achievement types wait
     * one second. The session-expire action finishes this activity.
     */
    protected BroadcastReceiver internalBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    switch (action) {

                        case "com.ralberex.level.reached":
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.infoMsg("Receiver called");
                                    final String message = intent.getStringExtra("msg");
                                    final String messageType = intent.getStringExtra("msgType");
                                    // msgType must be present, since a null extra makes
                                    // equalsIgnoreCase throw on the main thread.
                                    if (messageType.equalsIgnoreCase("user_level_reached")) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showLevelView(message);
                                                SharedPreferencesUtils.writeString(context, "levelReachedMsg", null);
                                            }
                                        }, 1000);

                                    } else if (messageType.equalsIgnoreCase("user_achievement")) {
                                        showAchievementView(message,false);
                                    }
                                    else if (messageType.equalsIgnoreCase("is_recur")) {
                                        showAchievementView(message,true);
                                    }
                                }
                            }, 1000);
                            break;
                        case "com.ralberex.session.expire":
                            finish();
                            break;

                        default:
                            break;
                    }
                }

            }
        }

    };
    /**
     * The bundle travels as a single extra under the key "Bundle". overridePendingTransition has
     * to follow startActivity to apply to this transition, and finish, when requested, comes after
     * both.
     */
    public void launchActivityWithAnim(Class<?> cls, Bundle args, int style, boolean finish)
    {
        Intent intent = new Intent(this, cls);
        intent.putExtra("Bundle", args);
        startActivity(intent);
        animationStyle(style);
        if (finish)
            finish();
    }

    /**
     * Style codes: 0 push left, 1 push right, 2 and 3 the two directions of the top push, 4 the
     * platform fade; any other value keeps the default transition.
     */
    public void animationStyle(int style) {
        switch (style) {
            case 0:
                overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
                break;
            case 1:
                overridePendingTransition(R.anim.anim_push_right_out, R.anim.anim_push_right_in);
                break;
            case 2:
                overridePendingTransition(R.anim.anim_push_top_out, R.anim.anim_push_top_in);
                break;
            case 3:
                overridePendingTransition(R.anim.anim_push_top_in, R.anim.anim_push_top_out);
                break;
            case 4:
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }

    }

    /**
     * Radio-style selection among siblings: the clicked view is selected and disabled so it cannot
     * be clicked again, and every sibling is reset. The parent must be a ViewGroup.
     */
    public void setBackgroundToViews(View clickedView) {
        ViewGroup viewGroup = (ViewGroup) clickedView.getParent();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View tempView = viewGroup.getChildAt(i);
            if (clickedView == tempView) {
                tempView.setSelected(true);
                tempView.setEnabled(false);
            } else {
                tempView.setSelected(false);
                tempView.setEnabled(true);
            }
        }
    }
    /**
     * Broadcasts the count with this package and its launcher class for launchers that handle the
     * action; returns silently when no launcher activity of this package is found.
     */
    public static void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * Queries launcher-category main activities and returns the first whose package equals this
     * app's, ignoring case; null when none matches.
     */
    public static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = resolveInfo.activityInfo.name;
                return className;
            }
        }
        return null;
    }

    public void setScreenTitle(String title) {
        if (mScreenTitle != null) {
            mScreenTitle.setText(title);
        }
    }

    /**
     * Code 1 gets the no-network message; every other code, including 2 to 4, shows
     * server_not_responding. obj is not read.
     */
    public void showErrorDailog(byte errorCode, Object obj) {
        switch (errorCode) {
            case 1:
                showInfoAlert(getString(R.string.no_network), 0, OK, null);
                break;
            case 2:
                showInfoAlert(getString(R.string.server_not_responding), 0, OK, null);
                break;
            case 3:
                showInfoAlert(getString(R.string.server_not_responding), 0, OK, null);
                break;
            case 4:
                showInfoAlert(getString(R.string.server_not_responding), 0, OK, null);
                break;
            default:
                showInfoAlert(getString(R.string.server_not_responding), 0, OK, null);
                break;
        }
    }

    /**
     * Finishes first, then sets the push-right transition for the closing animation.
     */
    public void backAnimation() {
        finish();
        overridePendingTransition(R.anim.anim_push_right_out, R.anim.anim_push_right_in);
    }

    /**
     * An unparseable date gives null and leaves the text view untouched.
     */
    public void getDay(String alarmdate,TextView dayText, boolean isSocial)
    {
        Date date = RalberexAlarmUtils.getTime(alarmdate);
        if (date != null) {
            setDayToText(date, isSocial, dayText);
        }
    }

    /**
     * Passes the parsed date straight on; setDayToText needs it non-null.
     */
    public void getLockedDay(String actualdate,TextView dayText, boolean isSocial)
    {
        Date date = RalberexAlarmUtils.getActualDate(actualdate);
        setDayToText(date, isSocial, dayText);
    }

    /**
     * Social labels start with a comma to follow a time. Same year, month and day gives today;
     * same year with a day-of-year one ahead gives tomorrow, so the first day of a new year is not
     * labelled tomorrow on the last day of the old one; other dates this year give short month and
     * day, and other years give dd/mm/yy. Non-social always gives short month and day without a
     * comma.
     */
    public void setDayToText(Date date, boolean isSocial, TextView dayText)
    {
        String text = "";
        Calendar cAlarm = Calendar.getInstance();
        cAlarm.setTime(date);
        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));
        if(isSocial) {
            if (cAlarm.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                    && cAlarm.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) && (cAlarm.get(Calendar.YEAR) == today.get(Calendar.YEAR))) {
                text=", "+getString(R.string.today_filter);
                dayText.setText(text);
            } else if ((cAlarm.get(Calendar.YEAR) == today.get(Calendar.YEAR)) && cAlarm.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == 1) {
                text=", "+getString(R.string.tomorrow_filter);
                dayText.setText(text);
            } else if ((cAlarm.get(Calendar.YEAR) == today.get(Calendar.YEAR))) {
                text=", "+RalberexAlarmUtils.getMonths()[cAlarm.get(Calendar.MONTH)]+" "+cAlarm.get(Calendar.DAY_OF_MONTH);
                dayText.setText(text);
            } else {
                String month = "";
                // Zero-pads month and day: month index 2 and day 5 in another year give ", 05/03/"
                // followed by the last two digits of the year.
                if ((cAlarm.get(Calendar.MONTH) + 1) < 10) {
                    month = "0" + (cAlarm.get(Calendar.MONTH) + 1);
                } else
                    month = "" + (cAlarm.get(Calendar.MONTH) + 1);
                String day = "";
                if ((cAlarm.get(Calendar.DAY_OF_MONTH)) < 10) {
                    day = "0" + (cAlarm.get(Calendar.DAY_OF_MONTH));
                } else {
                    day = "" + (cAlarm.get(Calendar.DAY_OF_MONTH));
                }
                String year = "" + cAlarm.get(Calendar.YEAR);
                text=", "+day + "/" + month + "/" + year.substring(2);
                dayText.setText(text);
            }
        }
        else
        {
            text=RalberexAlarmUtils.getMonths()[cAlarm.get(Calendar.MONTH)]+" "+cAlarm.get(Calendar.DAY_OF_MONTH);
            dayText.setText(text);
        }
    }




    /**
     * Within the current year it uses the full month name with the day; other years use the short
     * month, the day, then ", " and the full year.
     */
    public void setDayToFbText(Date date,TextView dayText)
    {
        String text = "";
        Calendar cAlarm = Calendar.getInstance();
        cAlarm.setTime(date);
        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));

        if ((cAlarm.get(Calendar.YEAR) == today.get(Calendar.YEAR)))
        {
            text=RalberexAlarmUtils.getFullMonths()[cAlarm.get(Calendar.MONTH)]+" "+cAlarm.get(Calendar.DAY_OF_MONTH);
            dayText.setText(text);
        }
        else
        {
            String year = "" + cAlarm.get(Calendar.YEAR);
            text=RalberexAlarmUtils.getMonths()[cAlarm.get(Calendar.MONTH)]+" "+cAlarm.get(Calendar.DAY_OF_MONTH)+ ", " + year;
            dayText.setText(text);
        }

    }

    /**
     * Today is decided by month and day only, so the same calendar day of another year also reads
     * as today. Yesterday needs the same year with today's day-of-year one higher; otherwise short
     * month and day. Any exception, such as an unparseable date, is logged and the empty string is
     * returned.
     */
    public String getAlarmDay(String alarmdate)
    {
        String alarmDay = "";
        final String[] months = RalberexAlarmUtils.getMonths();
        try {
            Date date=RalberexAlarmUtils.getTime(alarmdate);
            Calendar cAlarm = Calendar.getInstance();
            cAlarm.setTime(date);
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());
            if ((cAlarm.get(Calendar.MONTH) == today.get(Calendar.MONTH))
                    && (cAlarm.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH))) {
                alarmDay =getString(R.string.today_filter);
            }
            else if(today.get(Calendar.YEAR)==cAlarm.get(Calendar.YEAR)&&today.get(Calendar.DAY_OF_YEAR)-cAlarm.get(Calendar.DAY_OF_YEAR)==1)
            {
                alarmDay=getString(R.string.chat_yesterday);
            }
            else{
                alarmDay = months[cAlarm.get(Calendar.MONTH)]
                        + " " + cAlarm.get(Calendar.DAY_OF_MONTH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alarmDay;
    }

    /**
     * Uses the same today and yesterday rules as getAlarmDay and also returns "" when parsing
     * fails.
     */
    public String getShareAlarmDay(String alarmdate)
    {
        String alarmDay = "";
        final String[] months = RalberexAlarmUtils.getMonths();
        try {
            Date date=RalberexAlarmUtils.getTime(alarmdate);
            Calendar cAlarm = Calendar.getInstance();
            cAlarm.setTime(date);
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());
            if ((cAlarm.get(Calendar.MONTH) == today.get(Calendar.MONTH))
                    && (cAlarm.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH))) {
                alarmDay =getString(R.string.today_filter);
            }
            else if(today.get(Calendar.YEAR)==cAlarm.get(Calendar.YEAR)&&today.get(Calendar.DAY_OF_YEAR)-cAlarm.get(Calendar.DAY_OF_YEAR)==1)
            {
                alarmDay=getString(R.string.chat_yesterday);
            }
            else{
                alarmDay = cAlarm.get(Calendar.DAY_OF_MONTH)+" "+months[cAlarm.get(Calendar.MONTH)
                        ] + " " + cAlarm.get(Calendar.DAY_OF_MONTH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return alarmDay;
    }

    /**
     * Same today and yesterday rules as getAlarmDay; other dates are prefixed with "on ": short
     * month and day within this year, otherwise zero-padded dd/mm/yy as in setDayToText, e.g.
     * month index 0 and day 7 give "on 07/01/" plus two year digits.
     */
    public String getBirthDay(String alarmdate)
    {
        String alarmDay = "";
        final String[] months = RalberexAlarmUtils.getMonths();
        try {
            Date date=RalberexAlarmUtils.getTime(alarmdate);
            Calendar cAlarm = Calendar.getInstance();
            cAlarm.setTime(date);
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());
            if ((cAlarm.get(Calendar.MONTH) == today.get(Calendar.MONTH))
                    && (cAlarm.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH))) {
                alarmDay =getString(R.string.today_filter);
            }
            else if(today.get(Calendar.YEAR)==cAlarm.get(Calendar.YEAR)&&today.get(Calendar.DAY_OF_YEAR)-cAlarm.get(Calendar.DAY_OF_YEAR)==1)
            {
                alarmDay=getString(R.string.chat_yesterday);
            }
            else {
                if(today.get(Calendar.YEAR)-cAlarm.get(Calendar.YEAR)==0) {
                    alarmDay ="on "+ months[cAlarm.get(Calendar.MONTH)
                            ] + " " + cAlarm.get(Calendar.DAY_OF_MONTH);
                }
                else
                {
                    String month = "";
                    if ((cAlarm.get(Calendar.MONTH) + 1) < 10) {
                        month = "0" + (cAlarm.get(Calendar.MONTH) + 1);
                    } else
                        month = "" + (cAlarm.get(Calendar.MONTH) + 1);
                    String day = "";
                    if ((cAlarm.get(Calendar.DAY_OF_MONTH)) < 10) {
                        day = "0" + (cAlarm.get(Calendar.DAY_OF_MONTH));
                    } else {
                        day = "" + (cAlarm.get(Calendar.DAY_OF_MONTH));
                    }
                    String year = "" + cAlarm.get(Calendar.YEAR);
                    alarmDay ="on "+day + "/" + month + "/" + year.substring(2);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return alarmDay;
    }

    /**
     * The time part comes from alarmTime using the device's 24-hour setting, and month names come
     * from the months resource array instead of RalberexAlarmUtils. Today is decided by month and
     * day alone; any other date shows time, short month and day, and a parse failure leaves the
     * view unchanged.
     */
    public void getCommentDayandTime(String alarmdate,TextView dayText)
    {
        String time=RalberexAlarmUtils.alarmTime(alarmdate, DateFormat.is24HourFormat(context));
        final String[] months = resources.getStringArray(R.array.months);
        try {
            Date date=RalberexAlarmUtils.getTime(alarmdate);
            Calendar cAlarm = Calendar.getInstance();
            cAlarm.setTime(date);
            Calendar today = Calendar.getInstance();
            today.setTime(new Date(System.currentTimeMillis()));
            String text="";
            if ((cAlarm.get(Calendar.MONTH) == today.get(Calendar.MONTH))
                    && (cAlarm.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH))) {
                text=time+", "+getString(R.string.today_filter);
                dayText.setText(text);
            }
            else
            {
                text=time+", "+months[cAlarm.get(Calendar.MONTH)
                        ] + " " + cAlarm.get(Calendar.DAY_OF_MONTH);
                dayText.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Yesterday here requires the same year and month with day-of-month one lower, so on the first
     * of a month the last day of the previous month is shown as month and day.
     */
    public void getHistoryTime(String alarmdate,TextView dayText)
    {
        RalberexAlarmUtils.alarmTime(alarmdate, DateFormat.is24HourFormat(context));
        final String[] months = resources.getStringArray(R.array.months);
        try {
            Date date=RalberexAlarmUtils.getTime(alarmdate);
            Calendar cAlarm = Calendar.getInstance();
            cAlarm.setTime(date);
            Calendar today = Calendar.getInstance();
            today.setTime(new Date(System.currentTimeMillis()));
            String text="";
            if ((cAlarm.get(Calendar.MONTH) == today.get(Calendar.MONTH))
                    && (cAlarm.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH))) {
                text=", "+getString(R.string.today_filter);
                dayText.setText(text);
            }
            else if ((cAlarm.get(Calendar.YEAR) == today.get(Calendar.YEAR)) && (cAlarm.get(Calendar.MONTH) == today.get(Calendar.MONTH))
                    && (today.get(Calendar.DAY_OF_MONTH) - cAlarm.get(Calendar.DAY_OF_MONTH) == 1)) {
                text=", "+getString(R.string.chat_yesterday);
                dayText.setText(text);
            }
            else
            {
                text=", "+months[cAlarm.get(Calendar.MONTH)
                        ] + " " + cAlarm.get(Calendar.DAY_OF_MONTH);
                dayText.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Without the camera permission it only requests camera plus storage access; the user must
     * trigger the action again after granting, since onRequestPermissionsResult does not relaunch
     * the camera. Request code 100 carries the result.
     */
    public void onClickCamera() {


        if(!UtilsMethods.hasPermission(this, Constants.CAMERA_PERMISSION)){
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.CAMERA_PERMISSION);
        }
        else {

            Intent cameraintent = new Intent(this, CameraActivity.class);
            // The timestamp keeps each capture path distinct; only the Uri is built here, nothing
            // is written.
            mImageCaptureUri = Uri.fromFile(new File(
                    Environment.getExternalStorageDirectory(),
                    "tmp_profile_" + String.valueOf(System.currentTimeMillis()) + ".jpg"
            ));
            startActivityForResult(cameraintent, 100);

        }
    }

    /**
     * Same request-then-retry pattern as onClickCamera, using the storage permissions; request
     * code 110 identifies the result, and style 0 slides the gallery in.
     */
    public void onClickCustomGallery() {
        if(!UtilsMethods.hasPermission(this, Constants.READ_WRITE)){
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.READ_WRITE);
        }

        else{
            Intent cameraintent = new Intent(getApplicationContext(), CustomGalleryActivity.class);
            cameraintent.putExtra("profilepic", true);
            startActivityForResult(cameraintent, 110);
            animationStyle(0);
        }


    }

    /**
     * For each request code the local array lists permissions in the order they were requested, so
     * grantResults[i] and permissionType[i] refer to the same permission. Handling stops at the
     * first denial; if the system will no longer show a rationale after that denial, the settings
     * redirect is offered. All-granted results do nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==Constants.READ_WRITE){
            String permissionType[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
            for(int i=0;i<grantResults.length;i++) {
                if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                    if (!shouldShowRequestPermissionRationale(permissionType[i])) {
                        showRationalPermissionDialog();
                    }
                    return;
                }
            }

        }
        else if (requestCode==Constants.CAMERA_PERMISSION){
            String permissionType[] = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
            for(int i=0;i<grantResults.length;i++) {
                if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                    if (!shouldShowRequestPermissionRationale(permissionType[i])) {
                        showRationalPermissionDialog();
                    }
                    return;
                }
            }
        }
        else if (requestCode==Constants.CONTACT_PERMISSION){
            // Whatever requests CONTACT_PERMISSION must ask for these two permissions in this
            // order for the index pairing to hold.
            String permissionType[] = new String[]{Manifest.permission.GET_ACCOUNTS,Manifest.permission.READ_CONTACTS};
            for(int i=0;i<grantResults.length;i++) {
                if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                    if (!shouldShowRequestPermissionRationale(permissionType[i])) {
                        showRationalPermissionDialog();
                    }
                    return;
                }
            }
        }
    }
     /**
      * Type 1 with OK loads array_ok and shows two buttons; only the first opens settings, the
      * second just closes.
      */
     public void showRationalPermissionDialog(){
         showInfoAlert(getString(R.string.permissionRedirectMsg), 1, OK, new IAlertCallBack() {
             @Override
             public void callback(boolean bool) {
                 if (bool){
                     openSettings();
                 }
             }
         });
     }
    /**
     * The package: URI opens this app's own details page, where permissions can be re-enabled; the
     * return arrives under REQUEST_PERMISSION_SETTING.
     */
    public void openSettings(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, Constants.REQUEST_PERMISSION_SETTING);
    }



    /**
     * The crop input is mImageCaptureUri, so onClickCamera must have set it, while imagePath
     * travels separately under "image-path". An empty temporary_holder.png in the external cache
     * is the output target, reused by every crop; if creating it fails the error is logged and the
     * crop still starts. Output is a 500 by 500 square, with request code 120.
     */
    public void doCrop(String imagePath) {


        Intent cropintent = new Intent(this, CropImage.class);
        File f = new File(getExternalCacheDir()
                + File.separator
                +("temporary_holder.png"));

        try{
            f.createNewFile();
        }catch(IOException e){
            Log.e("io", e.getMessage());
        }

        Uri uri = Uri.fromFile(f);

        cropintent.setData(mImageCaptureUri);
        cropintent.putExtra("outputX", 500);
        cropintent.putExtra("outputY", 500);
        cropintent.putExtra("aspectX", 4);
        cropintent.putExtra("aspectY", 4);
        cropintent.putExtra("scale", true);
        cropintent.putExtra("return-data", true);
        cropintent.putExtra("crop", "true");
        cropintent.putExtra("image-path", imagePath);
        cropintent.putExtra("profile_pic", true);
        cropintent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
        cropintent.putExtra("output", uri);
        startActivityForResult(cropintent, 120);

    }

    /**
     * Draws a shader-filled circle centred in a new transparent bitmap with radius width/2 - 4,
     * leaving the corners clear. Example: a 200 by 200 source gives a circle at (100, 100) with
     * radius 96. The radius uses width only, so a taller bitmap keeps bands above and below empty,
     * and integer division rounds odd sizes down.
     */
    public Bitmap getCircularBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2-4, paint);
        LogUtils.infoMsg("width and height "+ output.getWidth()+" "+output.getHeight());

        return output;
    }


    /**
     * Code 100 broadcasts com.ralberex.chat.unbuddy with the user serialised under "Bundle", then
     * calls back true when the result is non-null. Code 101 shows the service's message text and
     * any other code the generic error. The callback is never called with false.
     */
    public void removeBuddy(final RalberexUser user, final String buddyType, final IAlertCallBack callBack) {
        String userId = SharedPreferencesUtils.readString(this, "userId", "");
        showProgressDialog();
        app.getUserServices().removeBuddy(userId, buddyType, user.getId(), new RalberexServices.IServiceCallBack() {

            @Override
            public void jobDone(byte errorCode, Object result) {
                dismissProgressDialog();
                try {
                    if (errorCode == 100) {
                        Intent intent=new Intent("com.ralberex.chat.unbuddy");
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("Bundle", user);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                        if (result != null) {
                            if(callBack != null) {
                                callBack.callback(true);
                            }
                        }
                    } else if (errorCode == 101) {
                        String msg = (String) result;
                        showInfoAlert(msg, 0, OK, null);
                    } else {
                        dismissProgressDialog();
                        showErrorDailog(errorCode, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Tokens that contain "ralberex" or are part of it, ignoring case, are styled at their first
     * occurrence, any other token at its last. Example: token "Ann" in "Ann invited Ann" spans 12
     * to 15. Every passed style plus a bold typeface span go on that range; an absent token
     * returns the text unchanged, and an empty token matches at 0 with an empty range.
     */
    public CharSequence setSpanBetweenTokens(CharSequence text, String token,
                                             CharacterStyle... cs) {

        String value=text.toString();
        CharacterStyle cs1 = new CustomTypefaceSpan("", getBoldTypeface());
        int tokenLen = token.length();
        int start;
        int end;
        // The check ignores case, but the indexOf and lastIndexOf lookups that follow are
        // case-sensitive.
        if (token.toLowerCase().contains("ralberex") || "ralberex".contains(token.toLowerCase())) {
            start = text.toString().indexOf(token);
            end = text.toString().indexOf(token) + tokenLen;
        } else {
            start = text.toString().lastIndexOf(token);
            end = text.toString().lastIndexOf(token) + tokenLen;
        }
        // end is start plus the token length, so only a missing token, with start -1, skips
        // styling.
        if (start > -1 && end > -1) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            if (cs != null) {
                for (CharacterStyle c : cs) {
                    ssb.setSpan(c, start, end, 0);
                }
            }
            ssb.setSpan(cs1, start, end, 0);
            text = ssb;
        }
        return text;
    }

    /**
     * Loads the font from assets on every call; nothing is cached here.
     */
    public Typeface getBoldTypeface() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/bold.ttf");
        return tf;
    }

    /**
     * LinkMovementMethod makes ClickableSpans respond to taps, and the transparent highlight hides
     * the tint a tapped span would otherwise leave.
     */
    public TextView getSpannableTextView(View view, int id) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        return textView;
    }

    /**
     * Same setup for a view already in hand, returning that view for chaining.
     */
    public TextView getSpannableTextView(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        return textView;
    }

    /**
     * Resolves the textColor attribute from the current theme, so the result follows the choice
     * made in setAppTheme; the true flag follows references to the final value.
     */
    protected int  getThemeBasedColor() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.textColor, typedValue, true);
        int textColor = typedValue.data;
        return textColor;
    }
    public int getBlueColor() {
        int blueColor = resources.getColor(R.color.blue_color);
        return blueColor;
    }

    /**
     * Answers a request with type "buddy" and no notification id. On code 100 the buddy is added
     * to the chat service and the callback gets true when the result is non-null; 101 shows the
     * service message and other codes the generic error.
     */
    public void handleBuddyRequest(final String buddyId, final String requestType,final IAlertCallBack callBack) {
        String userId = SharedPreferencesUtils.readString(this, "userId", "");
        showProgressDialog();
        app.getUserServices().approveBuddy(userId,"buddy", buddyId,requestType, "", new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte errorCode, Object result) {
                dismissProgressDialog();
                try {
                    if (errorCode == 100) {
                        app.getChatServices().addBuddy(buddyId, "");
                        if (result != null) {
                            String obj = (String) result;
                            if(callBack != null) {
                                callBack.callback(true);
                            }
                        }
                    } else if (errorCode == 101) {
                        String msg = (String) result;
                        showInfoAlert(msg, 0, OK, null);
                    } else {
                        dismissProgressDialog();
                        showErrorDailog(errorCode, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds a fresh object from preferences on every call. The "name" key fills both name and
     * user name; previous_tictocs becomes the current-level count and current_tictocs the
     * next-level count. The stored tictocs string must be numeric or parseInt throws. Defaults are
     * gender male and game mode on, and status is fixed to accepted.
     */
    public RalberexUser loggedinUser()
    {
        RalberexUser ralberexUser=new RalberexUser();
        ralberexUser.setId(SharedPreferencesUtils.readString(this, "userId", ""));
        ralberexUser.setGender(SharedPreferencesUtils.readString(this, "gender", "male"));
        ralberexUser.setName(SharedPreferencesUtils.readString(this, "name", ""));
        ralberexUser.setCity(SharedPreferencesUtils.readString(this, "city", ""));
        ralberexUser.setCountry(SharedPreferencesUtils.readString(this, "country", ""));
        ralberexUser.setRalberexId(SharedPreferencesUtils.readString(this, "ralberexId", ""));
        ralberexUser.setEmail(SharedPreferencesUtils.readString(this, "email", ""));
        ralberexUser.setUserName(SharedPreferencesUtils.readString(this, "name", ""));
        ralberexUser.setTimezone(SharedPreferencesUtils.readString(this, "timezone",""));
        ralberexUser.setImageThumbPath(SharedPreferencesUtils.readString(this, "imagepath", ""));
        ralberexUser.setCategory(SharedPreferencesUtils.readString(this, "special_category", ""));
        ralberexUser.setCurrentLevelTictacs(SharedPreferencesUtils.readInteger(context, "previous_tictocs", 0));
        ralberexUser.setNextLevelTictacs(SharedPreferencesUtils.readInteger(context, "current_tictocs", 0));
        ralberexUser.setTictacs(Integer.parseInt(SharedPreferencesUtils.readString(context, "tictocs", "0")));
        ralberexUser.setCategory(SharedPreferencesUtils.readString(context, "special_category", ""));
        ralberexUser.setLevelNumber(SharedPreferencesUtils.readInteger(context, "levelnumber", 0));
        ralberexUser.setGameMode(SharedPreferencesUtils.readString(context, "game_mode","on"));
        ralberexUser.setStatus("accepted");
        return ralberexUser;
    }


    /**
     * Renders the alarm share card off screen. The last group user marked as creator supplies the
     * profile image and gender. Drawing happens once that image loads or fails, immediately when
     * there is no creator, and not at all when alarm is null. The progress dialog shown here is
     * not dismissed, so the callback side must do that.
     */
    public void createFaceBookBitmap(RalberexAlarm alarm,final FacebookBitmapCallBack callBack)
    {
        showProgressDialog();
        LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout group = new LinearLayout(this);
        mInflater.inflate(R.layout.facebook_share_image_two, group, true);

        ImageView ring=(ImageView)group.findViewById(R.id.alarm_image);
        // Measuring with zero, unspecified specs gives the ring image its intrinsic size, which
        // sizes the profile image below.
        ring.measure(0, 0);
        final ImageViewRounded mSpecialImage=(ImageViewRounded)group.findViewById(R.id.special_image);
        final ImageView mSpecialAlarmImage=(ImageView)group.findViewById(R.id.alarm_image);
        RalberexUser user=null;
        if(alarm!=null){
            for(int i=0;i<alarm.getGroupUsersList().size();i++){
                RalberexUser ralberexUser=alarm.getGroupUsersList().get(i);
                if(ralberexUser.isCreator().equalsIgnoreCase("yes")){
                    user=ralberexUser;
                }
            }
                    // diff is how much smaller the profile image is than the ring: one dp by
                    // default and for ordinary social alarms, fb_special when the creator has a
                    // special profile.
                    int diff=(int) resources.getDimension(R.dimen.one_dp);
                    if(alarm.getCategory().equalsIgnoreCase("social"))
                    {

                        if(user!=null&&user.getSpecialProfile().equalsIgnoreCase("yes"))
                        {
                            mSpecialAlarmImage.setImageResource(R.drawable.special_ring_600);
                            diff=(int) resources.getDimension(R.dimen.fb_special);
                        }
                        else
                        {
                            mSpecialAlarmImage.setImageResource(R.drawable.social_ring_600);
                            diff=(int) resources.getDimension(R.dimen.one_dp);
                        }
                    }
                    else if(alarm.getCategory().equalsIgnoreCase("just me"))
                    {
                        mSpecialAlarmImage.setImageResource(R.drawable.solo_alarm_play);

                    }
                    // Centres the profile image inside the ring at the ring's measured size minus
                    // diff in each direction.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ring.getMeasuredWidth()-diff, ring.getMeasuredHeight() - diff);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mSpecialImage.setLayoutParams(params);
                    mSpecialImage.setVisibility(View.VISIBLE);
                    if (user != null&&user.getGender()!=null&&user.getGender().equalsIgnoreCase("male"))
                        mSpecialImage.setBackgroundResource(R.drawable.male_profile_final);
                    else
                        mSpecialImage.setBackgroundResource(R.drawable.female_profile_final);
                    if(user!=null)
                    {
                        String url="";
                        // Prefers the full image path; otherwise derives one by swapping the
                        // thumbnail folder name in the thumb path for the full-size folder.
                        if(user.getImagePath().length()>0)
                        {
                            url=user.getImagePath();
                        }
                        else
                            url=user.getImageThumbPath().replace("user_thumb_images", "user_images");

                        // Volley's ImageLoader may call onResponse first with a null bitmap while
                        // the request is pending, so only a call carrying a bitmap sets the photo
                        // and draws after a 300 ms delay; an error draws the card without the
                        // photo.
                        app.getImageLoader().get(url, new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                createBitmap(group,callBack);
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                if (response.getBitmap() != null) {
                                    mSpecialImage.setImageBitmap(response.getBitmap());
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            createBitmap(group,callBack);
                                        }
                                    }, 300);
                                }
                            }
                        });

                    }
                    else
                        createBitmap(group,callBack);

        }
    }

    /**
     * Renders the current user's profile card off screen: name, level, tictacs, a progress ring
     * and the photo. Drawing waits for the photo and falls back to drawing without it on error;
     * the progress dialog is left for the caller to dismiss.
     */
    public void createFacebookProfilePicture(final FacebookBitmapCallBack callBack) {
        showProgressDialog();

        LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout group = new LinearLayout(this);
        mInflater.inflate(R.layout.facebook_profile_share, group, true);
        RalberexUser ralberexUser=loggedinUser();

        if(ralberexUser!=null)
        {
            final String isSpecialProfile=SharedPreferencesUtils.readString(this, "special","no");
            final double nextLevelTickTocks=ralberexUser.getNextLevelTictacs();
            final double userTickTocks=  ralberexUser.getTictacs();
            final double previousLevelTickTocks= ralberexUser.getCurrentLevelTictacs();
            final int levelNumber=ralberexUser.getLevelNumber();
            // The ring angle is progress through the current level. Level 1 with tictacs at or
            // below the previous threshold uses tictacs/next: 30 of 100 gives 108 degrees.
            // Otherwise it uses (tictacs - previous)/(next - previous): 150 with thresholds 100
            // and 200 gives 180 degrees.
            double angle =0;
            if(userTickTocks<=previousLevelTickTocks&&levelNumber==1)
            {
                angle=(userTickTocks/nextLevelTickTocks)*360;
            }
            else
            {
                angle=((userTickTocks-previousLevelTickTocks)/(nextLevelTickTocks-previousLevelTickTocks))*360;
            }

            final FacebookProfileShareCircularImageView mProfileImage=(FacebookProfileShareCircularImageView)group.findViewById(R.id.profile_pic);
            mProfileImage.setAlpha(1.0f);
            if(ralberexUser.getGender().equalsIgnoreCase("male")){
                mProfileImage.setGender(R.drawable.male_profile);
            }
            else if(ralberexUser.getGender().equalsIgnoreCase("female")){
                mProfileImage.setGender(R.drawable.female_profile);
            }
            else
            {
                mProfileImage.setGender(R.drawable.male_profile);
            }
            mProfileImage.setGameMode(ralberexUser.getGameMode());
            mProfileImage.setSpecialProfil(isSpecialProfile);
            mProfileImage.setVisibility(View.VISIBLE);
            mProfileImage.measure(0, 0);
                    // A special profile with game mode off shows a full 360-degree ring regardless
                    // of progress.
                    if(ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")&&ralberexUser.getGameMode().equalsIgnoreCase("off"))
                        mProfileImage.setSweepAngleOff(360.0f);
                    else
                        mProfileImage.setSweepAngleOff(((float)angle));

            final TextView mName=(TextView)group.findViewById(R.id.user_text);
            TextView level=(TextView)group.findViewById(R.id.level);
            TextView tictacs=(TextView)group.findViewById(R.id.tictacs);
            mName.setText(ralberexUser.getName());
            ralberexUser.getLevelName().split("\\s");
            // The shown level is one less than the stored level number, so stored 3 shows level 2.
            level.setText(getString(R.string.level_text)+" "+(ralberexUser.getLevelNumber()-1));
            tictacs.setText(getString(R.string.chip, String.valueOf(ralberexUser.getTictacs())));
            String city=ralberexUser.getCity();
            String country=ralberexUser.getCountry();
            // Special profiles with a category show it in capitals in place of the level and hide
            // the tictacs count.
            if(isSpecialProfile.equalsIgnoreCase("yes")&&ralberexUser.getCategory().length()>0)
            {
                level.setText(ralberexUser.getCategory().toUpperCase());
               tictacs.setVisibility(View.GONE);
            }
            level.setTextColor(getThemeBasedColor());
            tictacs.setTextColor(getThemeBasedColor());
            String url="";
            if(ralberexUser.getImageThumbPath().length()>0)
            {
                url=ralberexUser.getImageThumbPath().replace("user_thumb_images", "user_images");
            }

            app.getImageLoader().get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    createBitmap(group,callBack);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            mProfileImage.setImageBitmap(response.getBitmap());
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    createBitmap(group,callBack);
                                    }
                                }, 300);
                        }
                    }
                });

        }

    }

    /**
     * Measures with unspecified specs so the layout takes its natural size, lays it out at the
     * origin and draws it into a bitmap of that size; a detached view tree has no size until these
     * steps run. A zero measured width or height makes Bitmap.createBitmap throw.
     */
    private void createBitmap(LinearLayout group,FacebookBitmapCallBack callBack) {
        group.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        LogUtils.infoMsg(group.getMeasuredHeight()+" Width "+group.getMeasuredWidth());
        group.layout(0, 0, group.getMeasuredWidth(), group.getMeasuredHeight());
        final Bitmap bitmap = Bitmap.createBitmap(group.getMeasuredWidth(), group.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        group.draw(canvas);
        if(callBack!=null)
        {
            callBack.onBitmapCreated(bitmap);
        }
    }


    /**
     * Same flow as handleBuddyRequest with type "chat_buddy" and the notification id passed
     * through; codes 101 and others are reported as there.
     */
    public void handleChatBuddyRequest(final String buddyId, final String requestType, String notificationId, final IAlertCallBack callBack) {
        String userId = SharedPreferencesUtils.readString(this, "userId", "");
        showProgressDialog();
        app.getUserServices().approveBuddy(userId, "chat_buddy",buddyId, requestType, notificationId, new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte errorCode, Object result) {
                dismissProgressDialog();
                try {
                    if (errorCode == 100) {
                        if (result != null) {
                            String alarmId = (String) result;

                        }
                    } else if (errorCode == 101) {
                        String msg = (String) result;
                        showInfoAlert(msg, 0, OK, null);
                    } else {
                        dismissProgressDialog();
                        showErrorDailog(errorCode, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Opens the profile only for other users, comparing ids with the stored user id ignoring case.
     * The user travels under "ralberexUser" inside the "Bundle" extra with the push-left
     * transition.
     */
    public void onProfileListItemClick(RalberexUser user, Class<?> cls, boolean finish) {
        if (user != null) {
            String userId = SharedPreferencesUtils.readString(getApplicationContext(), "userId", "");
            if (!user.getId().equalsIgnoreCase(userId)) {
                Bundle args = new Bundle();
                args.putSerializable("ralberexUser", user);
                launchActivityWithAnim(cls, args, 0, finish);
            }
        }
    }

    /**
     * The filter holds only the level-reached action; a failure during registration is logged
     * rather than thrown.
     */
    public void registerLevelBroadCast(){
        try{
            if (internalBroadCast != null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.ralberex.level.reached");
                registerReceiver(internalBroadCast, intentFilter);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * and catching it makes repeated calls harmless.
     */
    public void unregister(){
        try{
            if (internalBroadCast != null) {
            unregisterReceiver(internalBroadCast);
            }
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }

    }

    /**
     * The country query completes asynchronously; a null result means the listener is never
     * called.
     */
    public void getCountryList(final CountryListListener countryListListener)
    {
        countryDBAdapter.getData(RETREIVE_COUNTRIES, new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                if (data!=null)
                {
                    countryListListener.resultSet(sortDataAlphabeticalOrder(data,"country_name"));
                }
            }
        });
    }

    /**
     * Sorts the list in place by key ignoring case, then returns the country_name values
     * lowercased, whatever key was given. Example: rows "Chile" and "brazil" give {"brazil",
     * "chile"}. A row missing the key throws in the comparator.
     */
    public String[] sortDataAlphabeticalOrder(ArrayList<HashMap<String, String>> data,final String key)
    {
        Collections.sort(data, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
               return lhs.get(key).compareToIgnoreCase(rhs.get(key));
            }
        });
        String[] countries=new String[data.size()];
        for(int i=0;i<data.size();i++)
        {
            countries[i]=data.get(i).get("country_name").toLowerCase();
        }
        return countries;
    }


    /**
     * Hides rather than removes, so the same overlay views can be shown again later.
     */
    public void dismissTutorialStep() {
    if (customShaderView != null) {
        customShaderView.setVisibility(View.GONE);
    }

    if (popUp != null) {
        popUp.setVisibility(View.GONE);
    }

}

    /**
     * Returns the default zone id from a fresh Calendar, or "" when it has none.
     */
    public String getDeviceTimeZone()
    {
        String timezone="";
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        if (tz != null) {
            LogUtils.infoMsg("Time zone is " + tz.toString());
            timezone = tz.getID();
        }
        return timezone;

    }

    /**
     * Returns the part of location.name before the first comma, e.g. "City, Region" gives "City".
     * A name without a comma, a null or missing location, or a JSON error returns "".
     */
    public String getFacebookUserLocation(JSONObject graphUser)
    {
        try {
            if (!graphUser.isNull("location")) {
                JSONObject locObj = graphUser.getJSONObject("location");
                String loc = "";
                if (locObj == null) {
                    loc = "";
                } else {
                    loc = locObj.getString("name");
                }
                if (loc != null && loc.contains(",")) {
                    String location[] = loc.split(",");
                    if (location != null) {
                        if (location[0] != null) {
                            return location[0];
                        } else {
                            if (location[1] != null) {
                                return location[1];
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The first call saves the full text in the tag and later calls keep it, so each toggle can
     * restore the original. The listener removes itself on the first layout pass, when line counts
     * are known. Texts under four lines are shown plainly unless maxLine is 0; texts with at least
     * maxLine lines are cut and get the link; the rest, such as maxLine -1 with four or more
     * lines, show the full text plus the link.
     */
    public void makeTextViewResizable(final EditText tv, final int maxLine,
                                      final String expandText, final boolean viewMore) {

        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                String text;
                try {
                    ViewTreeObserver obs = tv.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);
                    LogUtils.infoMsg("Max line"+maxLine+"--- LineCount"+tv.getLineCount());
                    // With maxLine 3 this branch catches three-line texts first, so a text exactly
                    // at the limit is shown whole without a link.
                    if (maxLine != 0 && tv.getLineCount() < 4) {
                        text = tv.getText().toString();
                        tv.setText(text);
                    } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                        int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                        LogUtils.infoMsg("line end index "+lineEndIndex+" ");
                        LogUtils.infoMsg("line end index "+(lineEndIndex-expandText.length()+1));

                    // Cuts at the end of line maxLine - 1, less the link length plus one, leaving
                    // room for "... " and the link. Example: maxLine 3, the third line ending at
                    // 120 and a 9-character link text keep characters 0 to 111, then "... " and
                    // the link.
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + "... "
                            + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The text is reparsed as HTML before the clickable span is added, so markup
                    // characters in it are interpreted rather than shown literally.
                    tv.setText(addClickablePartTextViewResizable(Html
                                    .fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                            viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    // Keeps the whole text, then a space and the link text.
                    int lineEndIndex = tv.getLayout().getLineEnd(
                            tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(addClickablePartTextViewResizable(Html
                                    .fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
                            viewMore), TextView.BufferType.SPANNABLE);
                }
                } catch (Exception e) {
                e.printStackTrace();
                }

            }
        });

    }

    /**
     * Puts a click span on the first occurrence of the link text, adding none if it is absent. A
     * viewMore click restores the saved text and reruns makeTextViewResizable with -1 and
     * view_less; otherwise it collapses again with 3 lines and view_more, so clicks alternate
     * between the two states.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(
            final Spanned strSpanned, final EditText tv,
            final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {

            ssb.setSpan(new ViewMoreSpannable(false) {
                @Override
                public void onClick(View widget) {
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(),
                                TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, -1, resources.getString(R.string.view_less),
                                false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(),
                                TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, 3, resources.getString(R.string.view_more),
                                true);
                    }

                }
            }, str.indexOf(spanableText),
                    str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;
    }

    /**
     * Cancels the notification whose id is stored under "notificationId", or id 0 when none is
     * stored.
     */
    public void cancelNotification() {
        int notificationId = SharedPreferencesUtils.readInteger(context, "notificationId", 0);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);

    }


    /**
     * Cancels just these four fixed notification ids; other notifications stay.
     */
    protected void cancelAllNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(4);
        mNotificationManager.cancel(5);
        mNotificationManager.cancel(6);
        mNotificationManager.cancel(8);
    }

    /**
     * The listener gets the updated alarm on code 100 and null otherwise, including 101;
     * exceptions thrown from it are caught and logged. The progress dialog is dismissed whether or
     * not it was shown, and the userId field from onCreate identifies the user.
     */
    public void attendAlarm(RalberexAlarm alarm, String attendedTime, String isJoined, boolean showProgress,String alarmOver,final IAttendAlarmListener attendAlarmListener) {
        if(showProgress) {
            showProgressDialog();
        }
        app.getAlarmServices().alarmAttendTrackDetatils(userId, alarm, isJoined, attendedTime, alarmOver, new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte errorCode, Object obj) {
                dismissProgressDialog();
                try {
                    if (errorCode == 100) {
                        RalberexAlarm alarm=(RalberexAlarm)obj;
                        attendAlarmListener.attendedUsers(alarm);
                    } else if (errorCode == 101) {
                            String message= (String) obj;
                        attendAlarmListener.attendedUsers(null);
                    } else {
                        attendAlarmListener.attendedUsers(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public void setParams(View convertView) {
        AbsListView.LayoutParams param = null;
        if (param != null) {
            convertView.setLayoutParams(param);
        }
    }

    /**
     * Difference between real and usable display height, e.g. 1920 real and 1794 usable give 126.
     * Only height is compared, so a bar along the side in landscape gives 0; below API 17 the
     * result is 0.
     */
    public int getSoftButtonsBarHeight() {
        // getRealMetrics is only available with API 17 and +
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }


    /**
     * The first call decides for the whole process: below API 17 false, otherwise true when either
     * real dimension exceeds the usable one. Later calls, even after rotation, return the stored
     * value.
     */
    @SuppressLint("NewApi")
    public boolean hasImmersive(Context context) {
        boolean result = false;
        Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if(!cached) {

            if(Build.VERSION.SDK_INT < 17) {
                hasImmersive = false;
                cached = true;
                return result;
            }

            // Otherwise check to see if the navigation bar is taking up space
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            hasImmersive = (realWidth > displayWidth) || (realHeight > displayHeight);

            cached = true;
        }

        result = hasImmersive;
	    return result;
	}


    /**
     * Screen position of the view with the status bar height removed from the top, also kept in
     * the rect field. The Rect's last two values are the view's width and height rather than
     * screen right and bottom edges, so callers must read them as a size.
     */
    public Rect getViewRect(View view )
    {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        rect=new Rect(location[0], location[1]-AppUtils.getStatusBarHeight(this), view.getWidth(), view.getHeight());
        LogUtils.infoMsg("rect values  "+rect.top+" "+rect.left+" "+rect.right+" "+rect.bottom);
        return rect;
    }


    /**
     * Corners in the view's own coordinates, clockwise from top-left, returned in the shared
     * points array.
     */
    public Point[] getPoints(View view)
    {
        points[0]=new Point(0,0);
        points[1]=new Point(view.getWidth(), 0);
        points[2]=new Point(view.getWidth(), view.getHeight());
        points[3]=new Point(0, view.getHeight());
        return points;
    }

    /**
     * Passes straight to the user service; the callback receives the service result directly.
     */
    public void addReview(String ratedUser,String ratedBy, String review, RalberexServices.IServiceCallBack callBack)
     {
     app.getUserServices().addReview(ratedUser,ratedBy,review,callBack);
     }



    /**
     * When the QuadaVan instance is missing, records bkinit false in preferences and returns the
     * previous id.
     */
    public String createCustomEvent(String eventName, HashMap<String, Object> hm,boolean isLoadCount) {
        if(QuadaVan.getBKInstance()!=null){
            mEventID = QuadaVan.getBKInstance().createEvent(eventName, hm,isLoadCount);
        }
        else
            SharedPreferencesUtils.writeBoolean(getApplicationContext(), "bkinit", false);



        return mEventID;
    }

    /**
     * Sends only with a network available; the id is logged but not stored, since the local
     * variable shadows the mEventID field.
     */
    public void createCustomEvents(HashMap<String, Object> hashMap, String eventname)
    {
        if(NetworkUtils.isNetworkAvailable(this)){
            if(QuadaVan.getBKInstance()!=null){
                String mEventID = QuadaVan.getBKInstance().createEvent(eventname, hashMap, false);
                BKUtilLogger.showErrorLog("bk_test",mEventID+hashMap.toString());
            }
        }
    }

    /**
     * Logs a pageViewNative event with the screen under "pageTo"; returns "" when the instance is
     * missing and then sets bkinit false as createCustomEvent does.
     */
    public String createPageEvent(String ScreenName) {
        String eventID="";
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("pageTo", ScreenName);
        if(QuadaVan.getBKInstance()!=null){
            eventID= QuadaVan.getBKInstance().createEvent("pageViewNative", parameters,true);
            BKUtilLogger.showErrorLog("bk_test",mEventID+parameters.toString());
        }
        else
            SharedPreferencesUtils.writeBoolean(getApplicationContext(), "bkinit", false);



        return eventID;


    }

    /**
     * Null or empty ids and a missing instance are ignored.
     */
    public void closeEvent(String eventId)
    {
        if(!TextUtils.isEmpty(eventId)){
            if(QuadaVan.getBKInstance()!=null){
                QuadaVan.getBKInstance().closeEvent(eventId);
            }
        }
    }


    /**
     * Applies the app's UI customisation, then asks for any activity type for the tag. Only the
     * action callback does work: it reads the page and userId query values from the "deepLink"
     * parameter and restarts the home activity with them. A missing deepLink throws; a missing
     * userId becomes "".
     */
    public  void showActivity(String tag)
    {
        LogUtils.infoMsg("upshot tag:: "+tag);
        QuadaVan bkInstance=QuadaVan.getBKInstance();
        if(bkInstance!=null&&!TextUtils.isEmpty(tag)){
    		RalberexBkUICustomization ralberexBkUICustomization = new RalberexBkUICustomization(this);
            bkInstance.setUIPreferences(ralberexBkUICustomization);
            bkInstance.getActivity(getApplicationContext(), BKActivityTypes.ACTIVITY_ANY,tag, new BKActivityCallback(){

				@Override
				public void onActivityError(int errorCode) {
				    
				}

				@Override
				public void onActivityCreated(BKActivityTypes type) {
				    
				    
				}

				@Override
				public void onActivityDestroyed(BKActivityTypes type) {
				    
				}

				@Override
				public void quadaVanActivityPerformedActionWithParams(BKActivityTypes type, Map<String, Object> params) {
				    LogUtils.infoMsg("upshot tag:: e");
				    String deepLink=params.get("deepLink").toString();
				    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(deepLink);
	                sanitizer.parseUrl(deepLink);
	                String pageType = sanitizer.getValue("page");
	                String userId = sanitizer.getValue("userId");
	                if(userId==null)
	                {
	                    userId="";
	                }
	                Intent intent = new Intent(BaseActivity.this, RalberexHomeActivity.class);
	                // NEW_TASK with CLEAR_TASK removes every activity in the task, this one
	                // included, before the home activity opens.
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                intent.putExtra("userId", userId);
	                intent.putExtra("type", pageType);
	                startActivity(intent);
                }
		    });

        }
    }


	/**
	 * Asks for a fullscreen ad for the tag; every callback is empty, so nothing here reacts to the
	 * ad.
	 */
	public void getAds(String tag) {
		 if(QuadaVan.getBKInstance()!=null&&!TextUtils.isEmpty(tag)){

			 QuadaVan.getBKInstance().getActivity(this, BKActivityTypes.ACTIVITY_FULLSCREEN_AD,tag, new BKActivityCallback(){

					@Override
					public void onActivityError(int errorCode) {
					    
					}

					@Override
					public void onActivityCreated(BKActivityTypes type) {
					    
					    
					}

					@Override
					public void onActivityDestroyed(BKActivityTypes type) {
					    
					}

					@Override
					public void quadaVanActivityPerformedActionWithParams(BKActivityTypes type, Map<String, Object> params) {
					    
					}
			    });

		    }

	}

	/**
	 * Unregisters before super.onDestroy; an exception from that step is ignored so
	 * super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
        try{
            unregister();
       }catch (Exception e)
       {

       }
	    super.onDestroy();
	}

    /**
     * On code 0, clears app data and the in-memory user, cancels the fixed notifications, wipes
     * every shared preference with a synchronous commit, then finishes with the push-right
     * animation, taking the progress dialog with the window. Any other code hides the progress and
     * shows the error.
     */
    public void logoutFB()
    {
        String userId = SharedPreferencesUtils.readString(this, "userId", "");
        showProgressDialog();
        app.getUserServices().logOut(userId, new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte errorCode, Object result) {
                if (errorCode == 0)
                {
                    if(app!=null&&app.getRalberexUser()!=null){
                        String accountType=app.getRalberexUser().getAccountType();
                        switch(accountType){
                            case "facebook":
                            default:
                                break;
                        }

                    }
                    LogUtils.infoMsg("Login Type "+(app.getRalberexUser()!=null?app.getRalberexUser().getAccountType():""));
                    app.clearApplicationData();
                    app.setRalberexUser(null);
                  	cancelAllNotification();
                    SharedPreferencesUtils.getPreferences(BaseActivity.this).edit()
                            .clear().commit();
                    finish();
                    overridePendingTransition(R.anim.anim_push_right_out,
                            R.anim.anim_push_right_in);

                }
                else {
                    dismissProgressDialog();
                    showErrorDailog(errorCode, result);
                }
            }
        });
    }


    /**
     * The empty click listener makes the overlay consume taps, so views beneath it cannot be used
     * while the progress shows.
     */
    public void showRalberexProgress(RelativeLayout parentView)
    {
        if(parentView!=null){
            RelativeLayout progorassView=(RelativeLayout)parentView.findViewById(R.id.progress);
            if(progorassView!=null)
            {
                progorassView.setVisibility(View.VISIBLE);
                progorassView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                mRalberexProgress=(CircularProgressBarWithPrg)progorassView.findViewById(R.id.ralberex_prg);
            }
        }
    }

    /**
     * Resets progress to 0 and clears the title so the next showRalberexProgress starts clean;
     * ralberex_prg must exist inside the progress view.
     */
    public void dismissRalberexProgress(RelativeLayout parentView)
    {
        if(parentView!=null){
            RelativeLayout progorassView=(RelativeLayout)parentView.findViewById(R.id.progress);
            if(progorassView!=null)
            {
                mRalberexProgress=(CircularProgressBarWithPrg)progorassView.findViewById(R.id.ralberex_prg);
                mRalberexProgress.setVisibility(View.GONE);
                mRalberexProgress.setProgress(0);
                mRalberexProgress.setTitle("");
                progorassView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs only for a non-empty stored user id and only while the preference named by tutorialCase
     * is not true; nothing here sets that preference.
     */
    public void launchVideoTutorial(String tutorialCase)
    {
        String userId = SharedPreferencesUtils.readString(getApplicationContext(), "userId", "");
        if (userId != null  && userId.length() > 0) {
            boolean completedTutorialAlready = SharedPreferencesUtils.readBoolean(this, tutorialCase, false);
            if (!completedTutorialAlready) {
                Intent intent = new Intent(this, VideoTutorialActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_push_top_in,R.anim.anim_push_top_out);
            }

        }
    }

    /**
     * Rebuilds the text so each URLSpan becomes a CustomerTextClick over the same range.
     * clearSpans drops every other span too, so bold or colour spans in the original are lost.
     * Non-Spannable text is left as is apart from the movement method.
     */
    public void navigateToUrl(TextView textview)
    {
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textview.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textview.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);

            style.clearSpans();
            for (URLSpan url : urls) {
                CustomerTextClick myURLSpan = new CustomerTextClick(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textview.setText(style);
        }
    }

    /**
     * A link click opens HistoryTrackActivity with the URL under "Bundle" instead of a browser.
     */
    private class CustomerTextClick extends ClickableSpan {
        private String mUrl;

        CustomerTextClick(String mUrl) {
            this.mUrl = mUrl;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(getApplicationContext(), HistoryTrackActivity.class);
            intent.putExtra("Bundle", mUrl);
            startActivity(intent);
        }
    }
    /**
     * Compares strings ignoring case, so numeric timestamps order correctly only with equal digit
     * counts: "999" sorts after "1000".
     */
    public class SortAlarmComparator implements Comparator<HashMap<String, String>> {

        @Override
        public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
            return lhs.get("nextAlarmDate").compareToIgnoreCase(rhs.get("nextAlarmDate"));

        }

    }

    /**
     * The query template is filled with the next-day timestamp and the current time in seconds,
     * and each matching row's system alarm is cancelled.
     */
    private void cancelNextAlarms() {
        try {
            final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
          String query=RalberexStringUtils.getString("select * from Alarm WHERE nextAlarmDate<=~ and nextAlarmDate>- ORDER BY alarmDate ASC", ""+ RalberexAlarmUtils.getNextDayTimeStamp(), ""+System.currentTimeMillis()/1000);

            dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {
                @Override
                public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                    if (data != null) {
                        LogUtils.infoMsg("Rows count " + data.size());

                        for (int i = 0; i < data.size(); i++) {
                            // The row id, not alarmId, identifies the scheduled system alarm.
                            int id = Integer.parseInt(data.get(i).get("id"));
                            RalberexAlarmUtils.cancelAlarm(context, alarmManager, AlarmReceiver.class, id);
                        }
                    }
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancels every scheduled system alarm by row id, then deletes AlarmUser and Alarm rows,
     * resets the Alarm sequence and deletes the whole "Ralberex" database file. The deletes run
     * even when the read returned null.
     */
    public void cancelAllPrevAlarms() {
        try {
            final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            String query = "select * from Alarm";
            dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {
                @Override
                public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                    if (data != null) {
                        LogUtils.infoMsg("Rows count " + data.size());
                        for (int i = 0; i < data.size(); i++) {
                            int id = Integer.parseInt(data.get(i).get("id"));
                            LogUtils.infoMsg("Rows count " + id);
                            RalberexAlarmUtils.cancelAlarm(BaseActivity.this, alarmManager, AlarmReceiver.class, id);
                        }
                    }

                    dbAdapter.deleteData("AlarmUser", null, null,null);
                    dbAdapter.deleteData("Alarm", null, null, new DatabaseAdapter.OperationComplete() {
                        @Override
                        public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                            dbAdapter.deleteFromSequence("Alarm",null);
                            // Runs only after the Alarm delete completes, so the database file
                            // goes last.
                            deleteDatabase("Ralberex");

                        }
                    });

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a content array from privacy and content type; picture, video, urlVideo and webUrl
     * share one array, and other privacy values or content types leave the text unchanged.
     */
    public void setRalberexTypeText(RalberexAlarm alarm,TextView mRalberexType)
    {
        String[] public_content=resources.getStringArray(R.array.public_content);
        String[] secret_content=resources.getStringArray(R.array.secret_content);
        String[] public_just_ring=resources.getStringArray(R.array.public_just_ring);
        String[] secret_just_ring=resources.getStringArray(R.array.secret_just_ring);
        resources.getStringArray(R.array.content_by_invite);
        switch(alarm.getPrivacy())
        {
            case "secret":
                if(alarm.getContentType().equalsIgnoreCase("picture")||alarm.getContentType().equalsIgnoreCase("video")||alarm.getContentType().equalsIgnoreCase("urlVideo")||alarm.getContentType().equalsIgnoreCase("webUrl"))
                {
                    setcuckuuText(alarm, mRalberexType,secret_content);
                }
                else if(alarm.getContentType().equalsIgnoreCase("just ring"))
                {
                    setcuckuuText(alarm, mRalberexType, secret_just_ring);
                }
            break;
            case "public":

                if(alarm.getContentType().equalsIgnoreCase("picture")||alarm.getContentType().equalsIgnoreCase("video")||alarm.getContentType().equalsIgnoreCase("urlVideo")||alarm.getContentType().equalsIgnoreCase("webUrl"))
                {
                    setcuckuuText(alarm, mRalberexType, public_content);
                }
                else if(alarm.getContentType().equalsIgnoreCase("just ring"))
                {
                    setcuckuuText(alarm, mRalberexType, public_just_ring);
                }
            break;
            default:
                break;
        }
    }

    /**
     * Indexes by frequency: 1 every day, 2 weekly, 3 monthly, 4 yearly, 0 for anything else.
     * Arrays need at least five entries, and a null frequency throws in the switch.
     */
    public void setcuckuuText(RalberexAlarm alarm,TextView mRalberexType,String[] content)
    {
        switch (alarm.getFrequency())
        {
            case "every day":
                mRalberexType.setText(content[1]);
                break;
            case "weekly":
                mRalberexType.setText(content[2]);
                break;
            case "monthly":
                mRalberexType.setText(content[3]);
                break;
            case "yearly":
                mRalberexType.setText(content[4]);
                break;
            default:
                mRalberexType.setText(content[0]);
                break;

        }
    }

    public void checkAPIVersion() {
        String userId = SharedPreferencesUtils.readString(this, "userId", "");
        app.getUserServices().APIversionCheck(userId, new RalberexServices.IServiceCallBack() {
            @Override
            public void jobDone(byte errorCode, Object obj) {
                LogUtils.infoMsg("api check errorcode");
                if (errorCode == 100) {
                    final String message = (String) obj;

                    LogUtils.infoMsg("api check "+message);
                    showMultiButtonAlert(message, OK, new IAlertCallBack() {
                        @Override
                        public void callback(boolean bool) {
                            if (bool) {
                                String appPackageName = context.getPackageName();
                                try {
                                    // ActivityNotFoundException is thrown when no installed app
                                    // handles the market scheme.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }

                        }
                    },false);

                }
            }
        });
    }

    /**
     * Reads the target URL from the inbound intent through AppLinks. An alarmID parameter leads to
     * a local lookup, or to an alert plus onFailure when its value is empty; a userID parameter
     * calls onUserPage, leaving the progress dialog for the caller. A URL with neither parameter,
     * or no target, does nothing.
     */
    public void hendleFaceBookAppLink(Intent intent, onApplinkRecieved callbac) {
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(this, intent);
        if (targetUrl != null) {
            LogUtils.infoMsg("App Link Target URL: " + targetUrl.toString());
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(targetUrl.toString());
            sanitizer.parseUrl(targetUrl.toString());
            if (sanitizer.hasParameter("alarmID")) {
                showProgressDialog();
                String alarmid = sanitizer.getValue("alarmID");
                if (alarmid.length() > 0) {
                    getAlarmFromDb(alarmid, callbac);

                } else {
                    dismissProgressDialog();
                    showInfoAlert(getString(R.string.no_ralberex_alert_fb), 0, OK, null);
                    if (callbac != null) {
                        callbac.onFailure(null);
                    }
                }

            } else if (sanitizer.hasParameter("userID")) {
                showProgressDialog();
                String userID = sanitizer.getValue("userID");
                if (callbac != null) {
                    callbac.onUserPage(userID);
                }
            }
        }
    }

    /**
     * Calls onSuccess once per matching local row, each after its users load. An empty non-null
     * result runs the loop zero times, so there is no callback and no server lookup; only a null
     * result falls back to the server.
     */
    private void getAlarmFromDb(final String mAlarmId,final onApplinkRecieved callbac) {
        // the id comes from an inbound link, so quotes are escaped before it goes into the query
        String retreiveQuery = "select * from Alarm where alarmId ='"+mAlarmId.replace("'", "''")+"'";
        LogUtils.infoMsg("retrieve : " + retreiveQuery);
        dbAdapter.getData(retreiveQuery, new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                if (data != null) {
                    LogUtils.infoMsg("retrieve : alarm : " + data.toString());
                    for (int i = 0; i < data.size(); i++) {
                        int id = Integer.parseInt(data.get(i).get("id"));
                        String alarmId = data.get(i).get("alarmId");
                        String name = data.get(i).get("alarmname");
                        String description = data.get(i).get("description");
                        String doodleId = data.get(i).get("doodleid");
                        String ringToneId = data.get(i).get("ringtoneid");
                        String category = data.get(i).get("category");
                        String alarmDate = data.get(i).get("alarmDate");
                        String nextAlarmDate = data.get(i).get("nextAlarmDate");
                        String frequency = data.get(i).get("frequeny");
                        String snoozeFrequency = data.get(i).get("snoozeinterval");
                        String noOfPeople = data.get(i).get("noOfPeople");
                        String noOfPeopleJoined = data.get(i).get("noOfPeopleJoined");
                        String privacy = data.get(i).get("privacy");
                        String url = data.get(i).get("url");
                        String thumbnialPath = data.get(i).get("thumbnialPath");
                        String viewStatus = data.get(i).get("status");
                        String createdBy = data.get(i).get("createdBy");
                        String isRandom = data.get(i).get("isSurprise");
                        String contentType = data.get(i).get("contenttype");
                        String contentText = data.get(i).get("contenttext");
                        String alarm_content_id = data.get(i).get("alarm_content_id");
                        String surprisename = data.get(i).get("surprisename");
                        String surprisedesc = data.get(i).get("surprisedesc");
                        String videoPath = data.get(i).get("videoPath");
                        String timezone = data.get(i).get("timezone");
                        String actualdate = data.get(i).get("actualdate");
                        final RalberexAlarm alarm = new RalberexAlarm(alarmId, ringToneId, doodleId, category, name, description, alarmDate, nextAlarmDate, frequency, snoozeFrequency, noOfPeople, noOfPeopleJoined, privacy, url, thumbnialPath, viewStatus, createdBy, id, contentType, contentText, isRandom, surprisename, surprisedesc, videoPath, timezone,actualdate);
                        // Locked alarms take both dates from actualdate converted to epoch
                        // seconds; others keep the stored values.
                        if(timezone.equalsIgnoreCase("lock"))
                        {
                            alarm.setAlarmDate("" + RalberexAlarmUtils.getActualDate(actualdate).getTime()/1000);
                            alarm.setNextAlarmDate("" + RalberexAlarmUtils.getActualDate(actualdate).getTime()/1000);
                        }
                        else
                        {
                            alarm.setAlarmDate(alarmDate);
                            alarm.setNextAlarmDate(nextAlarmDate);
                        }

                        String selectedDays = data.get(i).get("selectedDays");
                        alarm.setSelectedDays(selectedDays);
                        alarm.setAlarmContentId(alarm_content_id);
                        // A second query per alarm loads its group users; onSuccess fires only
                        // when that result is non-null.
                        String queryUser = "select * from AlarmUser where alarmId ='" + alarmId + "'";
                        dbAdapter.getData(queryUser,new DatabaseAdapter.OperationComplete() {
                            @Override
                            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                                if(data!=null){
                                    ArrayList<RalberexUser> mRalberexUsers=new ArrayList<RalberexUser>();
                                    for (int k = 0; k < data.size(); k++) {
                                        RalberexUser user = new RalberexUser();
                                        user.setUserName(data.get(k).get("userName"));
                                        user.setId(data.get(k).get("userId"));
                                        user.setIsCreator(data.get(k).get("isCreator"));
                                        user.setImageThumbPath(data.get(k).get("imagePath"));
                                        user.setIsShyBird(data.get(k).get("isShyBird"));
                                        user.setGender(data.get(k).get("gender"));
                                        user.setStatus(data.get(k).get("status"));
                                        user.setSpecialProfile(data.get(k).get("specialprofile"));
                                        user.setNotificationStatus(data.get(k).get("notifications"));
                                        mRalberexUsers.add(user);
                                    }
                                    alarm.setGroupUsersList(mRalberexUsers);
                                    callbac.onSuccess(alarm);
                                }
                            }
                        });

                    }
                } else {
                    // The server fallback identifies the user by the userId field read in
                    // onCreate.
                    app.getAlarmServices().getAlarmDetailsForAppLink(userId, mAlarmId, new RalberexServices.IServiceCallBack() {
                        @Override
                        public void jobDone(byte errorCode, Object obj) {
                            dismissProgressDialog();
                            if (errorCode == 100) {
                                RalberexAlarm alarm = (RalberexAlarm) obj;
                                callbac.onSuccess(alarm);
                            } else {
                                showErrorDailog(errorCode, obj);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Schedules each alarm in the query window with AlarmReceiver. Rows are sorted by
     * nextAlarmDate, rebuilt, and their users loaded; scheduling happens in the user query's
     * callback even when that query returns null. Alarms whose timezone is "lock" pass true to
     * addOrCancelAlarm, others false.
     */
    public void scheduleNextDayCuckuus(){
        final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        String query=RalberexStringUtils.getString("select * from Alarm WHERE nextAlarmDate<=~ and nextAlarmDate>- ORDER BY alarmDate ASC", ""+ RalberexAlarmUtils.getNextDayTimeStamp(), ""+System.currentTimeMillis()/1000);
        LogUtils.infoMsg("Query is : " + query + " time : " + System.currentTimeMillis());
        dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {
            @Override
            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                if (data != null) {
                    Collections.sort(data, new SortAlarmComparator());
                    LogUtils.infoMsg("Rows count " + data.size());
                    for (int i = 0; i < data.size(); i++) {
                        int id = Integer.parseInt(data.get(i).get("id"));
                        String alarmId = data.get(i).get("alarmId");
                        String name = data.get(i).get("alarmname");
                        String description = data.get(i).get("description");
                        String doodleId = data.get(i).get("doodleid");
                        String ringToneId = data.get(i).get("ringtoneid");
                        String category = data.get(i).get("category");
                        String alarmDate = data.get(i).get("alarmDate");
                        String nextAlarmDate = data.get(i).get("nextAlarmDate");
                        String frequency = data.get(i).get("frequeny");
                        String snoozeFrequency = data.get(i).get("snoozeinterval");
                        String noOfPeople = data.get(i).get("noOfPeople");
                        String noOfPeopleJoined = data.get(i).get("noOfPeopleJoined");
                        String privacy = data.get(i).get("privacy");
                        String url = data.get(i).get("url");
                        String thumbnialPath = data.get(i).get("thumbnialPath");
                        String viewStatus = data.get(i).get("status");
                        String createdBy = data.get(i).get("createdBy");
                        String isRandom = data.get(i).get("isSurprise");
                        String contentType = data.get(i).get("contenttype");
                        String contentText = data.get(i).get("contenttext");
                        String alarm_content_id = data.get(i).get("alarm_content_id");
                        String surprisename = data.get(i).get("surprisename");
                        String surprisedesc = data.get(i).get("surprisedesc");
                        String videoPath = data.get(i).get("videoPath");
                        String timezone = data.get(i).get("timezone");
                        String actualdate = data.get(i).get("actualdate");
                        final RalberexAlarm alarm = new RalberexAlarm(alarmId, ringToneId, doodleId, category, name, description, alarmDate, nextAlarmDate, frequency, snoozeFrequency, noOfPeople, noOfPeopleJoined, privacy, url, thumbnialPath, viewStatus, createdBy, id, contentType, contentText, isRandom, surprisename, surprisedesc, videoPath, timezone,actualdate);
                        alarm.setAlarmContentId(alarm_content_id);
                        alarm.setAlarmDate(alarmDate);
                        alarm.setNextAlarmDate(nextAlarmDate);
                        String selectedDays = data.get(i).get("selectedDays");
                        alarm.setSelectedDays(selectedDays);
                        String query = "select * from AlarmUser where alarmId ='" + alarmId + "'";
                        dbAdapter.getData(query, new DatabaseAdapter.OperationComplete() {
                            @Override
                            public void taskComplete(ArrayList<HashMap<String, String>> data, byte resp) {
                                if(data!=null){
                                    ArrayList<RalberexUser> mRalberexUsers=new ArrayList<RalberexUser>();
                                    for (int k = 0; k < data.size(); k++) {
                                        RalberexUser user = new RalberexUser();
                                        user.setUserName(data.get(k).get("userName"));
                                        user.setId(data.get(k).get("userId"));
                                        user.setIsCreator(data.get(k).get("isCreator"));
                                        user.setImageThumbPath(data.get(k).get("imagePath"));
                                        user.setIsShyBird(data.get(k).get("isShyBird"));
                                        user.setGender(data.get(k).get("gender"));
                                        user.setStatus(data.get(k).get("status"));
                                        user.setNotificationStatus(data.get(k).get("notifications"));
                                        user.setSpecialProfile(data.get(k).get("specialprofile"));
                                        mRalberexUsers.add(user);
                                    }
                                    alarm.setGroupUsersList(mRalberexUsers);
                                }

                                if(alarm.getTimeZone().equalsIgnoreCase("lock"))
                                {
                                    RalberexAlarmUtils.addOrCancelAlarm(context, alarmManager, AlarmReceiver.class,alarm ,true);
                                }
                                else {
                                    RalberexAlarmUtils.addOrCancelAlarm(context, alarmManager, AlarmReceiver.class, alarm, false);
                                }

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Deletes depth first, skipping any child named "lib", in any case, at every level. A
     * directory still holding a skipped child is not removed, because File.delete fails on a
     * non-empty directory.
     */
    public void clearRalberexData(File file)
    {
        if (file.exists()) {

            File[] children = file.listFiles();
            if(children!=null&&children.length>0) {
                for (int i = 0; i < children.length; i++) {
                    if (!children[i].getName().equalsIgnoreCase("lib")) {
                        LogUtils.infoMsg("File /data/data/com.ralberex/" + children[i]);
                        LogUtils.infoMsg("File /data/data/com.ralberex/" + children[i] + " is directory : " + children[i].isDirectory());
                        clearRalberexData(children[i]);
                    }

                }
            }
            LogUtils.infoMsg("File /data/data/com.ralberex/ is deleted : " + file.getName());
            file.delete();
        }
    }


	/**
	 * Either button cancels the handler, so the page never loads over the failing connection;
	 * error types outside the four listed keep the generic first sentence.
	 */
	public void showSSLAlert(final SslErrorHandler handler, SslError error)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alertDialog = builder.create();
		String message = "SSL Certificate error.";
		switch (error.getPrimaryError())
		{
		case SslError.SSL_UNTRUSTED:
			message = "The certificate authority is not trusted.";
			break;
		case SslError.SSL_EXPIRED:
			message = "The certificate has expired.";
			break;
		case SslError.SSL_IDMISMATCH:
			message = "The certificate Hostname mismatch.";
			break;
		case SslError.SSL_NOTYETVALID:
			message = "The certificate is not yet valid.";
			break;
		}

		message += " The page can't be opened securely.";

		alertDialog.setTitle("SSL Certificate Error");
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						handler.cancel();
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						handler.cancel();
					}
				});

		alertDialog.show();
	}

}
