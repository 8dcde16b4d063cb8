/*
 * Binds RalberexNotification records to rows of a sticky-header list view, one reusable row layout
 * per notification. For each row it reads the notification's type to choose which optional section
 * is shown, fills in the texts and images, and attaches click handlers. Each handler reports the
 * notification and an action string such as "profile_visit", "alarm_request" or "accept_alarm" to
 * the INotificationClicks listener. Data comes in through setData, and the listener through
 * setViewClickListener. getView resets the shared parts of a row before each type's branch,
 * because rows are recycled and keep state from the notification they showed before. Every row
 * shares one empty header.
 */
package com.ralberex.app.buzz;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.bk.BKRalberexUserInfo;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.custom.stickylistview.StickyListHeadersAdapter;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexNotification;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.services.RalberexApplication;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SoundEffects;

import java.util.ArrayList;

/**
 * Works as an adapter over a plain list, and also implements StickyListHeadersAdapter with one
 * header group for all rows.
 */
public class NotificationsDetailsAdapter extends BaseAdapter implements StickyListHeadersAdapter, RalberexConstants {

    /**
     * Taken from the activity in the constructor and used to look up each row's background colour
     * for read or unread.
     */
    private Resources resources;

    private LayoutInflater inflater = null;

    /**
     * Holds a row's child views so a recycled row can skip the findViewById calls; an instance is
     * attached to the row as its tag when the row is inflated. specialImage, profileImage,
     * creatorImage and ralberexImage are looked up again on every bind rather than when the holder
     * is created.
     */
    class ViewHolder {

        protected CircularImageView specialImage;
        protected LinearLayout requestLayout = null;
        protected RelativeLayout alarmLayout = null;
        protected RelativeLayout contentLayout = null;
        protected RelativeLayout ralberexAlarmLayout = null;
        protected TextView name = null;
        protected TextView info = null;
        protected TextView desc = null;
        protected CircularImageView profileImage = null;
        protected TextView alarmFreq = null;
        protected LinearLayout alarmContent = null;
        protected ImageView toggleButton = null;
        protected TextView alarmTime = null;
        protected TextView alarmDes = null;
        protected TextView alarmType = null;
        protected TextView accept = null;
        protected TextView reject = null;
        protected LinearLayout chat_buddies = null;
        protected ImageView acceptBuddies = null;
        public CircularImageView alarmCreatorImage;
        public TextView weekday;
        public LinearLayout alarmCreatorImageLayout;
        public CircularImageView creatorImage;
        public ImageView ralberexImage;
    }

    /**
     * Set only by setData and null until then. The field keeps the caller's list object, so
     * changes the caller makes to that list appear after the next notifyDataSetChanged.
     */
    private ArrayList<RalberexNotification> notifications;
    private BaseActivity mActivity;
    /**
     * Listener for event clicks
     */
    private BaseActivity.INotificationClicks clickListener = null;
    private ImageView acceptImage;

    /**
     * The activity supplies resources, the inflater, string lookups and helpers. Its application
     * context is cast to RalberexApplication, and that cast throws ClassCastException if the
     * context is of another class.
     */
    public NotificationsDetailsAdapter(BaseActivity activity) {
        mActivity = activity;
        resources = mActivity.getResources();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ralberexApplication = (RalberexApplication) activity.getApplicationContext();
    }

    /**
     * notifyDataSetChanged makes the list view call getCount and getView again for the new
     * contents.
     */
    public void setData(ArrayList<RalberexNotification> data) {
        this.notifications = data;
        notifyDataSetChanged();
    }

    // Sets the event clicks listener
    public void setViewClickListener(BaseActivity.INotificationClicks clickListener) {
        // Every click handler in getView calls this listener with no null check, so it must be set
        // before the user can tap a row.
        this.clickListener = clickListener;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A list that is null or empty counts as zero rows, so getView is never asked for a
        // position while notifications is null.
        return (notifications != null && notifications.size() > 0) ? notifications.size() : 0;
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int arg0) {
        // Returns null for every position; callers receive the notification through the listener
        // callbacks instead.
        return null;
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder tempViewHolder;

        // re-use an existing view, if one is supplied (convertView != null)
        if (convertView == null) {
            // else inflate it
            convertView = inflater.inflate(R.layout.customlist_notification, null);

            tempViewHolder = new ViewHolder();
            tempViewHolder.alarmLayout = (RelativeLayout) convertView.findViewById(R.id.alarm_layout);
            tempViewHolder.requestLayout = (LinearLayout) convertView.findViewById(R.id.frnd_req_layout);
            tempViewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content);
            tempViewHolder.ralberexAlarmLayout = (RelativeLayout) convertView.findViewById(R.id.ralberex_alarm_req);
            tempViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            tempViewHolder.info = (TextView) convertView.findViewById(R.id.info);
            tempViewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
            tempViewHolder.alarmCreatorImageLayout = (LinearLayout) convertView.findViewById(R.id.alarm_creator_image_layout);

            tempViewHolder.alarmCreatorImage = (CircularImageView) convertView.findViewById(R.id.creator_image_alarm);
            tempViewHolder.alarmFreq = (TextView) convertView.findViewById(R.id.no_of_times);
            tempViewHolder.alarmContent = (LinearLayout) convertView.findViewById(R.id.alarm_content);
            tempViewHolder.toggleButton = (ImageView) convertView.findViewById(R.id.toggle);
            tempViewHolder.alarmTime = (TextView) convertView.findViewById(R.id.alarm_time);
            tempViewHolder.alarmDes = (TextView) convertView.findViewById(R.id.alarm_desc);
            tempViewHolder.alarmType = (TextView) convertView.findViewById(R.id.alarm_type);
            tempViewHolder.weekday = (TextView) convertView.findViewById(R.id.weekday);
            // accept and reject are found inside requestLayout, so they appear only while the
            // buddy_request section is visible.
            tempViewHolder.accept = (TextView) tempViewHolder.requestLayout.findViewById(R.id.accept);
            tempViewHolder.reject = (TextView) tempViewHolder.requestLayout.findViewById(R.id.reject);

            convertView.setTag(tempViewHolder);

        } else {
            tempViewHolder = (ViewHolder) convertView.getTag();
        }

        // position is always below getCount, so the list is non-null and the index is in range
        // here.
        RalberexNotification notification = notifications.get(position);
        if (notification != null) {

            RalberexUser ralberexUser = null;
            // Only the first user of the notification drives the name, gender placeholder and
            // image. With no users, ralberexUser stays null and the row goes to the final else
            // branch, which detaches every click handler.
            if (notification.getRalberexUsers().size() > 0) {
                ralberexUser = notification.getRalberexUsers().get(0);
            }
            // Only a read status of "yes", in any letter case, gives a transparent background; any
            // other value gets the highlight colour.
            if (notification.getReadStatus().equalsIgnoreCase("yes")) {
                convertView.setBackgroundColor(resources.getColor(android.R.color.transparent));
            } else {
                convertView.setBackgroundColor(resources.getColor(R.color.buddy_pic_color));
            }
            // A null type becomes "", so the string switch and the equalsIgnoreCase calls below
            // never get null; "" takes the default branches.
            String notificationType = notification.getType() != null ? notification.getType() : "";
            LogUtils.infoMsg("notificationType " + notificationType + " position  " + position);
            tempViewHolder.specialImage = (CircularImageView) convertView.findViewById(R.id.special_image);
            tempViewHolder.profileImage = (CircularImageView) convertView.findViewById(R.id.user_image);
            tempViewHolder.creatorImage = (CircularImageView) convertView.findViewById(R.id.creator_image);
            tempViewHolder.ralberexImage = (ImageView) convertView.findViewById(R.id.ralberex_image);

            // These resets are needed because a recycled row may still show the creator image, a
            // disabled profile image, or a hidden profile image from a different type.
            tempViewHolder.profileImage.setEnabled(true);
            tempViewHolder.creatorImage.setVisibility(View.GONE);
            tempViewHolder.ralberexImage.setVisibility(View.GONE);
            tempViewHolder.profileImage.setVisibility(View.VISIBLE);

            // This runs before the user check, so privacy notices show even when the notification
            // has no users. When a user is present, the block below runs afterwards and replaces
            // the name, the special badge and the profile background set here. The switch case for
            // this type only breaks, so the info and desc text set here remain.
            if (notificationType != null && notificationType.equalsIgnoreCase("alarm_privacy")) {
                updateViews(tempViewHolder, null);
                tempViewHolder.name.setText(mActivity.getString(R.string.attention));
                tempViewHolder.specialImage.setVisibility(View.GONE);
                tempViewHolder.profileImage.setBackgroundResource(R.drawable.privacy_ralberex);
                tempViewHolder.info.setText(RalberexAlarmUtils.getCommentTime(notification.getNotifiedDate(), mActivity));
                // spans starts empty, so desc is cleared when the alarm or its name is missing.
                CharSequence spans = "";
                tempViewHolder.name.setText(mActivity.getString(R.string.attention));
                mActivity.getSpannableTextView(tempViewHolder.desc);
                if (notification.getRalberexAlarm() != null && notification.getRalberexAlarm().getName() != null) {
                    // The alarm name is passed as the clickable part of the formatted privacy
                    // text; tapping it reports the "alarm_privacy" action.
                    spans = mActivity.setSpanBetweenTokens(mActivity.getString(R.string.privacy_alarm_desc, notification.getRalberexAlarm().getName()), notification.getRalberexAlarm().getName(), new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
                        @Override
                        public void onClick(View textView) {
                            clickListener.onNotificationClick(notification, "alarm_privacy", "");

                        }
                    });

                }
                tempViewHolder.desc.setText(
                        spans);
                tempViewHolder.profileImage.setImageUrl("", mActivity.app.getImageLoader());
            }
            if (ralberexUser != null) {
                // The special badge is shown only when getSpecialProfile returns "yes", in any
                // letter case.
                if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
                    tempViewHolder.specialImage.setVisibility(View.VISIBLE);
                } else {
                    tempViewHolder.specialImage.setVisibility(View.GONE);
                }
                tempViewHolder.name.setText(ralberexUser.getName());
                // Any gender value other than "male", in any letter case, gets the female
                // placeholder. Both the profile and the creator image get the same placeholder.
                if (ralberexUser.getGender().equalsIgnoreCase("male")) {
                    tempViewHolder.profileImage.setBackgroundResource(R.drawable.male);
                    tempViewHolder.creatorImage.setBackgroundResource(R.drawable.male);
                } else {
                    tempViewHolder.profileImage.setBackgroundResource(R.drawable.female);
                    tempViewHolder.creatorImage.setBackgroundResource(R.drawable.female);
                }
                // Each case first calls updateViews, so at most one optional section is visible.
                // The null check above makes switching on notificationType safe.
                switch (notificationType) {
                    case "now_buddy":
                        updateViews(tempViewHolder, null);
                        // Counts above 1 use the plural string and any other count uses the
                        // singular one with the same number. For example, 3 gives
                        // mutal_buddies_count with 3, while 1 or 0 gives one_mutal_buddies_count.
                        if (notification.getMutBuddiesCnt() > 1) {
                            tempViewHolder.info.setText(mActivity.getString(R.string.mutal_buddies_count, notification.getMutBuddiesCnt()));
                        } else {
                            tempViewHolder.info.setText(mActivity.getString(R.string.one_mutal_buddies_count, notification.getMutBuddiesCnt()));
                        }
                        tempViewHolder.desc.setText(mActivity.getString(R.string.now_buddy));
                        tempViewHolder.profileImage.setImageUrl(ralberexUser.getImageThumbPath(), mActivity.app.getImageLoader());
                        break;
                    case "buddy_accepted":
                        updateViews(tempViewHolder, null);
                        if (notification.getMutBuddiesCnt() > 1) {
                            tempViewHolder.info.setText(mActivity.getString(R.string.mutal_buddies_count, notification.getMutBuddiesCnt()));
                        } else {
                            tempViewHolder.info.setText(mActivity.getString(R.string.one_mutal_buddies_count, notification.getMutBuddiesCnt()));
                        }
                        tempViewHolder.desc.setText(mActivity.getString(R.string.has_accepted_buddy));
                        tempViewHolder.profileImage.setImageUrl(ralberexUser.getImageThumbPath(), mActivity.app.getImageLoader());
                        break;
                    case "buddy_request":
                        // Shows the request section. Its accept and reject listeners are replaced
                        // on every bind, so a recycled row reports the notification it now shows.
                        updateViews(tempViewHolder, tempViewHolder.requestLayout);
                        if (notification.getMutBuddiesCnt() > 1) {
                            tempViewHolder.info.setText(mActivity.getString(R.string.mutal_buddies_count, notification.getMutBuddiesCnt()));
                        } else {
                            tempViewHolder.info.setText(mActivity.getString(R.string.one_mutal_buddies_count, notification.getMutBuddiesCnt()));
                        }
                        tempViewHolder.desc.setText(mActivity.getString(R.string.want_to_be_buddy));

                        tempViewHolder.accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickListener.onNotificationClick(notification, "approve", "");
                            }
                        });
                        tempViewHolder.reject.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickListener.onNotificationClick(notification, "reject", "");

                            }
                        });
                        tempViewHolder.profileImage.setImageUrl(ralberexUser.getImageThumbPath(), mActivity.app.getImageLoader());

                        break;
                    case "alarm_invite_accepted":
                        updateViews(tempViewHolder, null);
                        tempViewHolder.info.setText(RalberexAlarmUtils.getCommentTime(notification.getNotifiedDate(), mActivity));
                        mActivity.getSpannableTextView(tempViewHolder.desc);
                        if (notification.getRalberexAlarm() != null && notification.getRalberexAlarm().getName() != null) {
                            CharSequence spans = mActivity.setSpanBetweenTokens(mActivity.getString(R.string.ralberex_notification_accept, notification.getRalberexAlarm().getName()), notification.getRalberexAlarm().getName(), new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
                                @Override
                                public void onClick(View textView) {
                                    // Sets the adapter-wide flag that the desc click handler
                                    // checks, so that handler skips its own dispatch for this tap.
                                    isHighlighted = true;
                                    clickListener.onNotificationClick(notification, "alarm_request", "");
                                }
                            });
                            tempViewHolder.desc.setText(spans);
                        }
                        tempViewHolder.profileImage.setImageUrl(ralberexUser.getImageThumbPath(), mActivity.app.getImageLoader());
                        break;
                    case "alarm_request":
                        // Shows the alarm section. When the notification has no alarm, the else
                        // branch below hides it again.
                        updateViews(tempViewHolder, tempViewHolder.alarmLayout);
                        final RalberexAlarm ralberexAlarm = notification.getRalberexAlarm();
                        if (ralberexAlarm != null) {
                            // The next alarm time is formatted in 24-hour or 12-hour style to
                            // match the device setting.
                            tempViewHolder.alarmTime.setText(RalberexAlarmUtils.alarmTime(ralberexAlarm.getNextAlarmDate(), DateFormat.is24HourFormat(mActivity)));
                            RalberexUser creater = null;
                            // Scans the whole group. If several users are marked as creator, the
                            // last one wins; if none is, the creator image area is hidden.
                            for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
                                RalberexUser user = ralberexAlarm.getGroupUsersList().get(i);
                                if (user.isCreator().equalsIgnoreCase("yes")) {
                                    creater = user;
                                }
                            }
                            if (creater != null) {
                                if (creater.getGender().equalsIgnoreCase("male")) {
                                    tempViewHolder.alarmCreatorImage.setBackgroundResource(R.drawable.male);
                                } else {
                                    tempViewHolder.alarmCreatorImage.setBackgroundResource(R.drawable.female);
                                }
                                tempViewHolder.alarmCreatorImageLayout.setVisibility(View.VISIBLE);
                                tempViewHolder.alarmCreatorImage.setImageUrl(creater.getImageThumbPath(), mActivity.app.getImageLoader());
                            } else {
                                // INVISIBLE hides the creator image area but keeps its space in
                                // the layout, whereas GONE would let the neighbouring views move
                                // into it.
                                tempViewHolder.alarmCreatorImageLayout.setVisibility(View.INVISIBLE);
                            }

                            tempViewHolder.alarmDes.setText(ralberexAlarm.getName());

                            mActivity.setRalberexTypeText(ralberexAlarm, tempViewHolder.alarmType);
                            mActivity.setWeekDay(ralberexAlarm, tempViewHolder.weekday, false);
                            tempViewHolder.profileImage.setEnabled(true);
                            tempViewHolder.name.setEnabled(true);
                            tempViewHolder.info.setEnabled(true);
                            if (ralberexAlarm.getNextAlarmDate() != null) {
                                mActivity.getDay(ralberexAlarm.getNextAlarmDate(), tempViewHolder.alarmFreq, true);
                            }
                            tempViewHolder.toggleButton.setSelected(false);
                            tempViewHolder.info.setText(RalberexAlarmUtils.getCommentTime(notification.getNotifiedDate(), mActivity));
                            tempViewHolder.desc.setText(mActivity.getString(R.string.invited_new_ralberex));

                            // The image follows the alarm's status as it stands at bind time: an
                            // "accepted" status shows the social toggle image, and any other
                            // status shows the off image.
                            if (ralberexAlarm.getStatus().equalsIgnoreCase("accepted")) {
                                tempViewHolder.toggleButton.setImageResource(R.drawable.toggle_social);
                            } else {
                                tempViewHolder.toggleButton.setImageResource(R.drawable.toggle_off);
                            }
                            // The toggle is disabled and faded to 0.2 alpha when the alarm is
                            // already accepted or checkValidAlarm rejects its next date. Otherwise
                            // it is enabled at full alpha.
                            if (ralberexAlarm.getStatus().equalsIgnoreCase("accepted")
                                    || !RalberexAlarmUtils.checkValidAlarm(ralberexAlarm.getNextAlarmDate())) {
                                tempViewHolder.toggleButton.setEnabled(false);
                                tempViewHolder.toggleButton.setAlpha(.2f);
                            } else {
                                tempViewHolder.toggleButton.setEnabled(true);
                                tempViewHolder.toggleButton.setAlpha(1f);
                            }

                            // The status is read again when the toggle is clicked, not taken from
                            // bind time. Only the accept path also calls createJoinEvent, passing
                            // the application's whenSelector and withSelector.
                            tempViewHolder.toggleButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    SoundEffects.getInstance().playSound(1);
                                    if (ralberexAlarm.getStatus().equalsIgnoreCase("accepted")) {
                                        clickListener.onNotificationClick(notification, "reject_alarm", "");
                                    } else {
                                        clickListener.onNotificationClick(notification, "accept_alarm", "");
                                        BKRalberexUserInfo.createJoinEvent(ralberexAlarm.getContentType(), ralberexAlarm.getCreatedBy(), ralberexAlarm.getCreatedDate(), ralberexAlarm.getAlarmId(), ralberexAlarm.getName(), ralberexAlarm.getNextAlarmDate(), ralberexAlarm.getCategory(), ralberexApplication.whenSelector, ralberexApplication.withSelector, ralberexAlarm.getDescription(), ralberexAlarm.getPrivacy(), "Notification", "Join_Ralberex", mActivity);
                                    }
                                }
                            });
                        } else {
                            // With no alarm object, every optional section is hidden and only the
                            // base row is shown.
                            updateViews(tempViewHolder, null);
                        }
                        tempViewHolder.profileImage.setImageUrl(ralberexUser.getImageThumbPath(), mActivity.app.getImageLoader());
                        break;
                    // The content for this type was filled in before the user block, so nothing
                    // more is done here.
                    case "alarm_privacy":
                        break;
                    // Unknown types, including "", hide every section and clear info and desc, but
                    // still show the user's name and image.
                    default:
                        updateViews(tempViewHolder, null);
                        tempViewHolder.info.setText("");
                        tempViewHolder.desc.setText("");
                        tempViewHolder.profileImage.setImageUrl(ralberexUser.getImageThumbPath(), mActivity.app.getImageLoader());
                        break;
                }

                // Only the types listed in the switch react to a tap on info, and all of them
                // report "mutual_buddies_visit"; any other type does nothing.
                tempViewHolder.info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (notificationType) {
                            case "pic_boost":
                            case "now_buddy":
                            case "buddy_accepted":
                            case "birthday":
                            case "review_add":
                            case "buddy_request": {
                                clickListener.onNotificationClick(notification, "mutual_buddies_visit", "");
                            }
                            break;
                            case "alarm_invite_accepted":
                                clickListener.onNotificationClick(notification, "mutual_buddies_visit", "");
                                break;
                            case "chat_buddy_accepted": {
                                clickListener.onNotificationClick(notification, "mutual_buddies_visit", "");
                            }
                            break;

                        }
                    }
                });
                // A tap on the name reports "alarm_request" for the four listed alarm types, and
                // "profile_visit" for every other type.
                tempViewHolder.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (notificationType.equalsIgnoreCase("alarm_lastword") || notificationType.equalsIgnoreCase("comment_on_alarm") || notificationType.equalsIgnoreCase("alarm_accepted") || notificationType.equalsIgnoreCase("alarm_left")) {
                            clickListener.onNotificationClick(notification, "alarm_request", "");
                        } else {
                            clickListener.onNotificationClick(notification, "profile_visit", "");
                        }
                    }
                });
                tempViewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onNotificationClick(notification, "profile_visit", "");
                    }
                });
                // The creator image area is only visible in alarm_request rows; a tap there
                // reports "creator_profile_visit".
                tempViewHolder.alarmCreatorImageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onNotificationClick(notification, "creator_profile_visit", "");
                    }
                });

                tempViewHolder.creatorImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onNotificationClick(notification, "profile_visit", "");
                    }
                });
                // Uses the same type-to-action mapping as a tap on the whole row, unless a span
                // tap has just set the flag. In that case the tap is dropped and the flag is
                // cleared.
                tempViewHolder.desc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click on the highlighted span already handled this touch
                        if (!isHighlighted) {
                            applyClickListener(notificationType, clickListener, notification);
                        } else {
                            isHighlighted = false;
                        }

                    }
                });
                // Tapping anywhere else on the row uses the mapping in applyClickListener without
                // checking the flag.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyClickListener(notificationType, clickListener, notification);

                    }
                });
            } else {
                // With no user, every handler is detached, so a recycled row cannot report taps
                // for the notification it showed before.
                updateViews(tempViewHolder, null);
                tempViewHolder.info.setOnClickListener(null);
                tempViewHolder.name.setOnClickListener(null);
                tempViewHolder.profileImage.setOnClickListener(null);
                tempViewHolder.alarmCreatorImageLayout.setOnClickListener(null);
                tempViewHolder.creatorImage.setOnClickListener(null);
                tempViewHolder.desc.setOnClickListener(null);
                convertView.setOnClickListener(null);
            }
        }

        return convertView;
    }

    /**
     * This flag is a single field for the whole adapter, not one per row. The span tap in
     * alarm_invite_accepted rows sets it, and the next tap on any row's desc clears it.
     */
    private boolean isHighlighted = false;

    /**
     * Maps a notification type to the action sent to the listener. Profile-related types send
     * "profile_visit", alarm and chat_buddy_accepted types send "alarm_request", and every other
     * type sends "item_click". For example, "now_buddy" is not listed and so sends "item_click".
     */
    private void applyClickListener(String notificationType, BaseActivity.INotificationClicks clickListener, RalberexNotification notification) {
        switch (notificationType) {
            case "pic_boost":
            case "buddy_accepted":
            case "buddy_request":
            case "birthday":
            case "review_add":
                clickListener.onNotificationClick(notification, "profile_visit", "");
                break;
            case "comment_on_alarm":
            case "alarm_request":
            case "alarm_invite_accepted":
            case "chat_buddy_accepted":
            case "alarm_accepted":
            case "alarm_lastword":
            case "alarm_left":
                clickListener.onNotificationClick(notification, "alarm_request", "");
                break;
            default:
                clickListener.onNotificationClick(notification, "item_click", "");
                break;
        }
    }

    /**
     * Looks through the alarm's group for the member whose id matches ralberexUser's id, ignoring
     * letter case; if several match, the last one wins. When that member is marked shy bird "yes",
     * the method replaces the name with the shybird string, sets the gender's shybird placeholder,
     * hides the badge, disables the image and returns true. Otherwise, or for a null alarm, it
     * leaves the views alone and returns false. ralberexUser must be non-null whenever the group
     * has members.
     */
    private boolean checkIsShyBird(RalberexAlarm Alarm, CircularImageView image, TextView userName, RalberexUser ralberexUser, ImageView specialImage) {
        RalberexUser loggedUser = null;
        boolean status = false;
        if (Alarm != null) {
            for (int i = 0; i < Alarm.getGroupUsersList().size(); i++) {
                RalberexUser user = Alarm.getGroupUsersList().get(i);
                if (ralberexUser.getId().equalsIgnoreCase(user.getId())) {
                    loggedUser = user;
                }
            }

            if (loggedUser != null && loggedUser.getIsShyBird() != null && loggedUser.getIsShyBird().equalsIgnoreCase("yes")) {
                userName.setText(mActivity.getString(R.string.shybird));
                if (loggedUser.getGender().equalsIgnoreCase("male")) {
                    image.setBackgroundResource(R.drawable.male_shybird);
                } else {
                    image.setBackgroundResource(R.drawable.female_shybird);
                }

                specialImage.setVisibility(View.GONE);
                image.setEnabled(false);
                status = true;
            }
        }
        return status;
    }

    /**
     * Hides all three optional sections first and then shows v, so passing a section that was just
     * hidden still leaves it visible. Passing null leaves only the base content.
     */
    private void updateViews(ViewHolder tempViewHolder, View v) {
        tempViewHolder.requestLayout.setVisibility(View.GONE);
        tempViewHolder.alarmLayout.setVisibility(View.GONE);
        tempViewHolder.ralberexAlarmLayout.setVisibility(View.GONE);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles a participant's selection by the alpha of the tapped image: below 1 means
     * unselected, so the image goes to full alpha and its user id is added; otherwise the image
     * fades to 0.2 and the id is removed. The tick found four parent levels up then shows full
     * alpha while any id is selected, and 0.2 otherwise. For example, a tap on a 0.2 image makes
     * it 1, the list size 1 and the tick 1; a second tap makes all three 0.2 and 0 again.
     */
    private View.OnClickListener groupImageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ViewGroup rview = (ViewGroup) view.getParent().getParent().getParent().getParent();
            ImageView accept = null;
            if (rview != null) {
                accept = (ImageView) rview.findViewById(R.id.tick);
            }
            CircularImageView imageView = (CircularImageView) view;
            RalberexUser ralberexUser = (RalberexUser) view.getTag();

            if (ralberexUser != null) {
                if (imageView.getAlpha() < 1.0f) {
                    imageView.setAlpha(1.0f);
                    selectedUsers.add(ralberexUser.getId());
                } else {
                    imageView.setAlpha(.2f);
                    selectedUsers.remove(selectedUsers.indexOf(ralberexUser.getId()));
                }
                if (accept != null) {
                    if (selectedUsers.size() > 0) {
                        accept.setAlpha(1f);
                    } else {
                        accept.setAlpha(.2f);
                    }
                }
            }

        }
    };
    /**
     * Holds the ids picked through groupImageClickListener. It is one list shared by every group
     * row and is never cleared here.
     */
    private ArrayList<String> selectedUsers = new ArrayList<>();
    /**
     * Set in the constructor; the accept-alarm click handler reads its whenSelector and
     * withSelector.
     */
    private RalberexApplication ralberexApplication = null;

    /**
     * Rebuilds the container from scratch, adding one image per user. Each image is tagged with
     * its user, because groupImageClickListener reads that tag. A null or non-male gender gets the
     * female placeholder. Every image starts at 0.2 alpha, which the listener treats as
     * unselected. An empty list just leaves the container cleared.
     */
    private void setGroupPeopleData(LinearLayout mGroupPeople, ArrayList<RalberexUser> groupUsers) {
        if (mGroupPeople.getChildCount() > 0) {
            mGroupPeople.removeAllViews();
        }

        for (int i = 0; i < groupUsers.size(); i++) {
            final RalberexUser groupUser = groupUsers.get(i);
            LinearLayout imageLayout = (LinearLayout) View.inflate(mActivity, R.layout.include_view_circular_imageview_final, null);
            final CircularImageView img = (CircularImageView) imageLayout.findViewById(R.id.participent_one);
            img.setTag(groupUser);

            if (groupUser.getGender() != null) {

                if (groupUser.getGender().equalsIgnoreCase("male")) {
                    img.setBackgroundResource(R.drawable.male);
                } else {
                    img.setBackgroundResource(R.drawable.female);
                }
            } else {
                img.setBackgroundResource(R.drawable.female);
            }

            String imgThumbPath = groupUser.getImageThumbPath();
            img.setImageUrl(imgThumbPath, mActivity.app.getImageLoader());

            img.setAlpha(.2f);

            img.setOnClickListener(groupImageClickListener);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1 / groupUsers.size());
            imageLayout.setLayoutParams(params);
            mGroupPeople.addView(imageLayout);
        }

    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        // A new empty View is made on each call, and the view passed in for reuse is ignored.
        return new View(mActivity);
    }

    @Override
    public long getHeaderId(int i) {
        // Every position has header id 0, so the sticky list treats all rows as one section under
        // one header.
        return 0;
    }
}
