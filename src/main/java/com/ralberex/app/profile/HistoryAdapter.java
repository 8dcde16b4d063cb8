/*
 * Backs the profile screen's list of alarm history rows. Each row shows an alarm's name, time,
 * type and creator avatar, plus a progress bar over one day and a "see" or "comment" action.
 * setHistoryAlarmsData swaps in the list on the main thread and refreshes. getView then inflates
 * or reuses a row through HistoryViewHolder, and setHistoryData binds one alarm and wires its
 * touch, long-click, delete and action listeners. Deletes go through the alarm service and drop
 * the row only when the service reports success. Taps open either a picture activity or a social
 * details fragment pushed onto the home activity's current tab.
 */
package com.ralberex.app.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.RalberexHomeActivity;
import com.ralberex.app.HomeScreenAdapter;
import com.ralberex.app.alarm.ShowAlarmPictureActivty;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.app.alarm.search.SearchAlarmsFragment;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.SwipeLayout;
import com.ralberex.custom.stickylistview.StickyListHeadersAdapter;
import com.ralberex.model.CloudConstants;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AppUtils;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.KeyBoardUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter implements StickyListHeadersAdapter,
        RalberexConstants, DatabaseConstants, CloudConstants {
    private ArrayList<RalberexUser> searchUsers;

    private RalberexAlarm selectedRalberex;

    /**
     * Backing rows for the list. It is replaced wholesale by setHistoryAlarmsData and shrinks when
     * a delete succeeds.
     */
    private ArrayList<RalberexAlarm> historyAlarms = new ArrayList<RalberexAlarm>();

    protected LinearLayout mCreateAlarm = null;

    /**
     * Used only when the list is empty: true keeps the placeholder row from getView visible, false
     * hides it.
     */
    private boolean isAfterSearch = false;

    /**
     * Layout that hosts the progress overlay while a delete is running; it stays null until
     * setRootView is called.
     */
    private RelativeLayout rootView = null;

    private RelativeLayout optionsView;

    /**
     * Read once from shared preferences at construction, defaulting to an empty string, and sent
     * with every history delete and update request.
     */
    protected String userId = "";

    private LayoutInflater inflater;

    protected Resources resources;

    private RalberexHomeActivity mActivity;

    private BaseHomeFragment targetFragment;

    private Context context;

    /**
     * The cast makes construction fail with a ClassCastException unless the fragment is a
     * ProfileScreenFragment.
     */
    private final ProfileScreenFragment homeFragment;

    /**
     * Both casts assume the hosting context is a RalberexHomeActivity. Resources and the inflater
     * are fetched once here and reused for every row.
     */
    public HistoryAdapter(Context context, BaseHomeFragment fragment) {
        this.context = context;
        this.mActivity = (RalberexHomeActivity)context;
        targetFragment = fragment;
        homeFragment = ((ProfileScreenFragment)targetFragment);
        isAfterSearch = false;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userId = SharedPreferencesUtils.readString(context, "userId", "");
        resources = context.getResources();
    }

    /**
     * Must run on the main thread, which the precondition check enforces. The caller's list is
     * stored by reference, so later changes the caller makes to it appear on the next refresh.
     */
    public void setHistoryAlarmsData(ArrayList<RalberexAlarm> historyAlarmsList, boolean isAfterSearch) {
        HomeScreenAdapter.ThreadPreconditions.checkOnMainThread();
        historyAlarms = historyAlarmsList;
        this.isAfterSearch = isAfterSearch;
        notifyDataSetChanged();
    }

    /**
     * Every position returns header id 0 and a fresh empty View, so the sticky list treats all
     * rows as a single section with a blank header.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return new View(mActivity);
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return historyAlarms.size();
    }

    /**
     * Rows are not exposed through the adapter: every item is null and every id is 0, so callers
     * must go through positions.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A recycled view is reused only when its tag is a HistoryViewHolder; any other view gets a
     * newly inflated row. Row height depends on whether the activity reports immersive mode. For
     * example, an immersive device gets view_height_pager_software, and others get
     * view_height_pager.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        HistoryViewHolder viewHolder = null;
        if (historyAlarms != null && historyAlarms.size() > 0) {
            if (v == null) {
                viewHolder = new HistoryViewHolder();
                v = getHistoryConvertView(viewHolder);
            } else {
                if (v.getTag() instanceof HistoryViewHolder) {
                    viewHolder = (HistoryViewHolder)v.getTag();
                } else {
                    viewHolder = new HistoryViewHolder();
                    v = getHistoryConvertView(viewHolder);
                }
                if (viewHolder == null) {
                    viewHolder = new HistoryViewHolder();
                    v = getHistoryConvertView(viewHolder);
                }
            }
            // A recycled row may have been hidden while it served as the empty placeholder, so
            // visibility is restored before binding.
            v.setVisibility(View.VISIBLE);
            setHistoryData(position, historyAlarms.get(position), viewHolder);
            if (mActivity.hasImmersive(context)) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, (int)context.getResources()
                                .getDimension(R.dimen.view_height_pager_software));
                v.setLayoutParams(params);
            } else {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, (int)context.getResources()
                                .getDimension(R.dimen.view_height_pager));
                v.setLayoutParams(params);
            }

        } else {
            // With no alarms, a bare unbound row is returned. It is hidden unless the list is
            // being shown after a search.
            viewHolder = new HistoryViewHolder();
            v = getHistoryConvertView(viewHolder);
            if (!isAfterSearch) {
                v.setVisibility(View.GONE);
            }
        }
        return v;
    }

    /**
     * Caches the child views of one inflated history row. It is stored as that row's tag so
     * getView can recognise and rebind it without more lookups.
     */
    private class HistoryViewHolder {
        protected SwipeLayout swipeLayout;

        protected RelativeLayout layoutDetails;

        protected TextView mAlarmIn;

        protected TextView mAlarmName;

        protected ImageView mAlarmImage;

        protected TextView mAlarmType;

        protected TextView mJoinnewCuckuus;

        protected TextView mAlarmDescription;

        protected TextView mAlarmFrequency;

        private RelativeLayout deleteLayout;

        private TextView seeText;

        private TextView deleteText;

        /**
         * Captured from the freshly inflated layout so a non-social row can restore the original
         * description color after a recycled social row turned it blue.
         */
        private ColorStateList defaultDescriptionColors;

        public ProgressBar progressBar;
    }

    /**
     * Inflates history_swipe_item without attaching it to a parent and fills every holder field
     * from it. Setting the holder as the tag is what lets getView recognise the row for reuse
     * later.
     */
    private View getHistoryConvertView(final HistoryViewHolder viewHolder) {

        final View v = inflater.inflate(R.layout.history_swipe_item, null, false);
        viewHolder.swipeLayout = (SwipeLayout)v.findViewById(R.id.historyswipe);
        viewHolder.layoutDetails = (RelativeLayout)v.findViewById(R.id.historydetailspage);
        viewHolder.mAlarmIn = (TextView)v.findViewById(R.id.in_text);
        viewHolder.mAlarmName = (TextView)v.findViewById(R.id.time);
        viewHolder.mAlarmImage = (ImageView)v.findViewById(R.id.list_image);
        viewHolder.mAlarmType = (TextView)v.findViewById(R.id.type_of_alarm);
        viewHolder.mAlarmDescription = (TextView)v.findViewById(R.id.type_of_time);
        viewHolder.defaultDescriptionColors = viewHolder.mAlarmDescription.getTextColors();
        viewHolder.mAlarmFrequency = (TextView)v.findViewById(R.id.no_of_times);
        viewHolder.seeText = (TextView)v.findViewById(R.id.see);
        viewHolder.deleteLayout = (RelativeLayout)v.findViewById(R.id.deletepage);
        viewHolder.deleteText = (TextView)v.findViewById(R.id.delete_alarm);

        viewHolder.progressBar = (ProgressBar)v.findViewById(R.id.history_progress);
        v.setTag(viewHolder);
        return v;
    }

    /**
     * Has to be called before a delete is started for the progress overlay to have a host. When it
     * is null, dismissal is skipped.
     */
    public void setRootView(RelativeLayout rootLayout) {
        this.rootView = rootLayout;
    }

    /**
     * Shows progress, then asks the service to delete this history entry. In the callback, code
     * 100 removes the alarm from the list by equality and refreshes, and code 101 treats the
     * payload as a message string and shows it in an info alert. Any other code goes to the
     * activity's error dialog. Exceptions thrown while handling the reply, such as a payload that
     * is not a String, are caught and printed.
     */
    protected void deleteHistoryAlarm(final RalberexAlarm alarm) {
        targetFragment.showRalberexProgress(rootView);
        mActivity.app.getAlarmServices().deleteHistoryAlarm(userId, alarm.getAlarmId(),
                alarm.getAlarmHistoryId(), new RalberexServices.IServiceCallBack() {

                    @Override
                    public void jobDone(byte errorCode, Object object) {
                        if (rootView != null) {
                            targetFragment.dismissRalberexProgress(rootView);
                        }
                        try {
                            if (errorCode == 100) {
                                historyAlarms.remove(alarm);
                                notifyDataSetChanged();
                            } else if (errorCode == 101) {
                                String message = (String)object;
                                mActivity.showInfoAlert(message, 0, OK, null);
                            } else {
                                mActivity.showErrorDailog(errorCode, object);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Reports the entry to the server with no callback, so nothing in the list reacts to the
     * result.
     */
    protected void updateHistoryAlarm(final RalberexAlarm alarm) {
        mActivity.app.getAlarmServices().updateHistoryAlarm(userId, alarm.getAlarmId(),
                alarm.getAlarmHistoryId(), null);

    }

    /**
     * Binds one alarm to a holder that may still carry state from another alarm. Each branch
     * therefore sets or clears the same swipe, color, frequency and icon fields. The listeners
     * installed at the end capture this alarm and the difference computed below.
     */
    private void setHistoryData(final int position, final RalberexAlarm ralberexAlarm,
            HistoryViewHolder historyViewHolder) {

        final HistoryViewHolder viewHolder = historyViewHolder;
        View v = viewHolder.layoutDetails;
        viewHolder.mAlarmDescription.setText(ralberexAlarm.getName());

        mActivity.setRalberexTypeText(ralberexAlarm, viewHolder.mAlarmType);

        viewHolder.mAlarmName.setText(RalberexAlarmUtils.alarmTime(ralberexAlarm.getNextAlarmDate(),
                DateFormat.is24HourFormat(context)));

        // Only social alarms that are not random get right-swipe to reveal the delete layout, a
        // blue description, the next-date time text and a category icon. Every other alarm has
        // swipe disabled and those fields reset, so they don't inherit them from recycled rows.
        if (ralberexAlarm.getCategory().equalsIgnoreCase("Social")
                && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
            viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.deleteLayout);
            viewHolder.swipeLayout.setRightSwipeEnabled(true);
            viewHolder.swipeLayout.setLeftSwipeEnabled(false);
            RalberexUser user = null;
            // Keeps the last member flagged as creator. If none is flagged, user stays null and
            // the plain social icon is chosen.
            for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
                final RalberexUser joinedUser = (RalberexUser)ralberexAlarm.getGroupUsersList().get(i);
                if (joinedUser.getIsCreater().equalsIgnoreCase("yes")) {
                    user = joinedUser;
                }
            }
            viewHolder.mAlarmDescription.setTextColor(resources.getColor(R.color.blue_color));
            if (ralberexAlarm.getNextAlarmDate() != null) {
                mActivity.getHistoryTime(ralberexAlarm.getNextAlarmDate(), viewHolder.mAlarmFrequency);
            }

            if (user != null && user.getSpecialProfile().equalsIgnoreCase("yes")) {
                viewHolder.mAlarmImage.setImageResource(R.drawable.special_alarm_list);
            } else {
                viewHolder.mAlarmImage.setImageResource(R.drawable.social_alarm_list);
            }
        } else {
            viewHolder.swipeLayout.setRightSwipeEnabled(false);
            viewHolder.mAlarmDescription.setTextColor(viewHolder.defaultDescriptionColors);
            viewHolder.mAlarmFrequency.setText("");
            viewHolder.mAlarmImage.setImageDrawable(null);
        }

        // The maximum is the number of seconds in a day, 24*60*60 = 86400. For example, a
        // difference of 43200 from getHistoryProgressTime fills the bar halfway.
        viewHolder.progressBar.setMax(24 * 60 * 60);
        final int difference = RalberexAlarmUtils.getHistoryProgressTime(ralberexAlarm
                .getNextAlarmDate());
        LogUtils.infoMsg("RalberexAlarm isSeen : " + ralberexAlarm.getIsSeen());

        // Three outcomes. With a positive difference, content other than "just ring" and an unseen
        // alarm, the row shows a purple "see" and real progress. With a positive difference
        // otherwise, it shows a purple "see" with an empty bar. With a difference of zero or less,
        // it shows a blue "comment". Whenever the first case fails, the alarm is marked seen
        // locally during binding.
        if ((difference > 0) && !ralberexAlarm.getContentType().equalsIgnoreCase("just ring")
                && ralberexAlarm.getIsSeen() == 0) {
            viewHolder.seeText.setText(mActivity.getString(R.string.see));
            viewHolder.seeText.setTextColor(resources.getColor(R.color.purple_text_color));
            viewHolder.seeText.setCompoundDrawablesWithIntrinsicBounds(null,
                    resources.getDrawable(R.drawable.history_purple_small), null, null);
            viewHolder.progressBar.setProgress(difference);
        } else {
            if (difference > 0) {
                viewHolder.seeText.setText(mActivity.getString(R.string.see));
                viewHolder.seeText.setTextColor(resources.getColor(R.color.purple_text_color));
                viewHolder.seeText.setCompoundDrawablesWithIntrinsicBounds(null,
                        resources.getDrawable(R.drawable.history_purple_small), null, null);
            } else {
                viewHolder.seeText.setText(mActivity.getString(R.string.comment));
                viewHolder.seeText.setTextColor(resources.getColor(R.color.blue_color));
                viewHolder.seeText.setCompoundDrawablesWithIntrinsicBounds(null,
                        resources.getDrawable(R.drawable.history_blue_small), null, null);
            }
            ralberexAlarm.setIsSeen(1);
            viewHolder.progressBar.setProgress(0);

        }

        // The creator is looked up again for the avatar. The male background is used only for a
        // gender equal to "male" ignoring case; a missing creator, null gender or any other value
        // gets the female background.
        RalberexUser user = null;
        CircularImageView mCreatorImage = (CircularImageView)v.findViewById(R.id.participent_one);
        for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
            final RalberexUser joinedUser = (RalberexUser)ralberexAlarm.getGroupUsersList().get(i);
            if (joinedUser.getIsCreater().equalsIgnoreCase("yes")) {
                user = joinedUser;
            }
        }
        if (user != null && user.getGender() != null && user.getGender().equalsIgnoreCase("male")) {
            mCreatorImage.setBackgroundResource(R.drawable.male);
        } else {
            mCreatorImage.setBackgroundResource(R.drawable.female);
        }
        RelativeLayout.LayoutParams lparams;
        // Devices without a permanent menu key use the circleheightsoftware size for the square
        // avatar, and the rest use circleheight. Either way the avatar is centered in its parent.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        if (!hasMenuKey) {
            lparams = new RelativeLayout.LayoutParams((int)resources
                    .getDimension(R.dimen.circleheightsoftware), (int)resources
                    .getDimension(R.dimen.circleheightsoftware));
        } else {
            lparams = new RelativeLayout.LayoutParams((int)resources
                    .getDimension(R.dimen.circleheight), (int)resources
                    .getDimension(R.dimen.circleheight));
        }
        lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mCreatorImage.setLayoutParams(lparams);

        // The thumbnail is requested through the app's shared image loader only when a creator was
        // found.
        if (user != null) {
            mCreatorImage.setImageUrl(user.getImageThumbPath(), mActivity.app.getImageLoader());
        }

        // Tapping the revealed delete layout deletes at once. The long-click path asks for
        // confirmation first.
        viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteHistoryAlarm(ralberexAlarm);
            }
        });
        // Set by the long click so the following ACTION_UP is not treated as a tap
        final boolean[] longClicked = {
            false
        };
        // Records X on down. On up, a gesture that moved less than 20 pixels horizontally and was
        // not a long click counts as a tap. A tap hides the keyboard and opens social details for
        // social or group alarms that are not random. For example, down at 100 and up at 115 gives
        // a diff of 15, which counts as a tap, while up at 130 gives 30, which is ignored as a
        // swipe. Returning false leaves the view's own touch handling, including long-click
        // detection, in place.
        viewHolder.layoutDetails.setOnTouchListener(new View.OnTouchListener() {
            float xPos = 0;

            float diff = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        xPos = event.getX();
                        LogUtils.infoMsg("social touch : actionDown " + event.getX() + " :"
                                + event.getY());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        LogUtils.infoMsg("social touch : actionMove " + event.getX() + " :"
                                + event.getY());
                        break;

                    case MotionEvent.ACTION_UP:
                        if (!longClicked[0]) {
                            if (event.getX() > xPos) {
                                diff = event.getX() - xPos;
                            } else {
                                diff = xPos - event.getX();
                            }
                            if (diff < 20) {
                                KeyBoardUtils.hideKeyBoard(mActivity);
                                if (ralberexAlarm != null
                                        && (ralberexAlarm.getCategory().equalsIgnoreCase("social") || ralberexAlarm
                                                .getCategory().equalsIgnoreCase("group"))
                                        && !ralberexAlarm.getIsRandom().equalsIgnoreCase("yes")) {
                                    navigateToSocialAlarmDetails(ralberexAlarm);
                                }
                            }
                        }
                        // Cleared after every up so the next gesture starts as a possible tap.
                        longClicked[0] = false;
                        LogUtils.infoMsg("social touch : actionUp " + event.getX() + " :"
                                + event.getY());
                        break;
                }
                return false;
            }
        });
        // Opens the activity's delete confirmation dialog and deletes this alarm when its callback
        // fires. It returns true to consume the long click and sets the flag so the matching up
        // event is not also treated as a tap.
        viewHolder.layoutDetails.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mActivity.deleteAlarm(mActivity.getString(R.string.delete_the_alarm),
                        new BaseActivity.DeleteAlarmCallBack() {

                            @Override
                            public void onDeleteClicked(boolean isSelect) {

                                deleteHistoryAlarm(ralberexAlarm);
                            }
                        });

                longClicked[0] = true;
                return longClicked[0];
            }
        });

        // "Just ring" alarms always open social details. Unseen alarms open their content and
        // report the view to the server. Seen alarms open content while the bind-time difference
        // was positive, and otherwise open details. The difference is the value captured when the
        // row was bound, not recomputed at click time.
        viewHolder.seeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ralberexAlarm.getContentType().equalsIgnoreCase("just ring")) {
                    if (ralberexAlarm.getIsSeen() == 0) {
                        navigateToSeeContent(ralberexAlarm);
                        updateHistoryAlarm(ralberexAlarm);
                    } else {
                        if (difference > 0) {
                            navigateToSeeContent(ralberexAlarm);
                        } else {
                            navigateToSocialAlarmDetails(ralberexAlarm);
                        }
                    }
                } else {
                    navigateToSocialAlarmDetails(ralberexAlarm);
                }
            }
        });

    }

    /**
     * Passes the serialized alarm with type 1 to the picture activity. The alarm is marked seen
     * locally before the launch, and the activity's transition style 0 is applied after it starts.
     */
    public void navigateToSeeContent(RalberexAlarm ralberexAlarm) {
        Bundle extras = new Bundle();
        extras.putSerializable("alarm", ralberexAlarm);
        extras.putInt("type", 1);
        final Intent i = new Intent(mActivity, ShowAlarmPictureActivty.class);
        i.putExtras(extras);
        ralberexAlarm.setIsSeen(1);
        mActivity.startActivity(i);
        mActivity.animationStyle(0);
    }

    /**
     * Builds the details fragment with the serialized alarm and type 1, then pushes it onto
     * whichever tab is current.
     */
    protected void navigateToSocialAlarmDetails(RalberexAlarm ralberexAlarm) {
        SocialAlarmDetailsFragment socialAlarmDetailsFragment = new SocialAlarmDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarm", ralberexAlarm);
        bundle.putInt("type", 1);
        socialAlarmDetailsFragment.setArguments(bundle);
        socialAlarmDetailsFragment.setTargetFragment(socialAlarmDetailsFragment, 0);
        mActivity.pushFragments(mActivity.getCurrentTab(), socialAlarmDetailsFragment, true, true);
    }

    /**
     * The search and join controls both switch to the explore tab, clear its back stack, update
     * the selection and push a new search fragment. The create control hands off to the activity's
     * alarm creation flow.
     */
    View.OnClickListener ralberexClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search:
                case R.id.joinnewcuckuus:
                    mActivity.setCurrentTab("explore");
                    mActivity.clearStack("explore");
                    mActivity.setSelection();
                    mActivity.pushFragments("explore", new SearchAlarmsFragment(), true, true);
                    break;
                case R.id.create:
                    mActivity.openCreateRalberex();
                    break;
            }
        }

    };
    private View.OnClickListener buddyStatusClickListener;

    /**
     * Sizes the empty-history placeholder to the space left on screen. devicewidth holds the
     * display height in pixels; from it are subtracted the name header, the bar, optionsView's
     * measured height and the status bar. Measuring with 0, 0 means unspecified in both
     * dimensions, so optionsView reports its natural height, and optionsView must already be set.
     * The join control in the placeholder routes to the explore search like the shared listener
     * does.
     */
    private View getHistoryEmptyView(HistoryViewHolder viewHolder) {
        final View v = inflater.inflate(R.layout.view_empty_history, null, false);
        final int devicewidth = this.context.getResources().getDisplayMetrics().heightPixels;
        optionsView.measure(0, 0);
        int height = devicewidth
                - ((int)context.getResources().getDimension(R.dimen.home_screen_name_height) + (int)context
                        .getResources().getDimension(R.dimen.bar_height))
                - optionsView.getMeasuredHeight() - AppUtils.getStatusBarHeight(mActivity);
        final RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        headerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        v.setLayoutParams(headerParams);

        viewHolder.mJoinnewCuckuus = (TextView)v.findViewById(R.id.joinnewcuckuus);
        viewHolder.mJoinnewCuckuus.setOnClickListener(ralberexClickListener);

        return v;
    }
}
