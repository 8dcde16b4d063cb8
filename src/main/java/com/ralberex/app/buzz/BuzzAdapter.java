/*
 * Renders a list of notifications as rows for a sticky-header list view, filling each row
 * according to the notification's type string. Audio comment rows share one MediaPlayer. A tap on
 * a play icon moves the current comment into previousComment and makes the tapped one current;
 * comparing the two decides whether to pause, resume, or load a new clip. During playback a
 * PlayTimer polls the player's position every 100 ms and writes it into the comment and the row's
 * progress bar. notifyDataSetChanged then redraws rows from each comment's play state and saved
 * progress. setData must supply the list before rows can appear.
 */
package com.ralberex.app.buzz;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralberex.BaseFragmentActivity;
import com.ralberex.BaseHomeFragment;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.SocialAlarmCommentsFragment;
import com.ralberex.app.alarm.SocialAlarmDetailsFragment;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.NonUnderlinedClickableSpan;
import com.ralberex.custom.stickylistview.StickyListHeadersAdapter;
import com.ralberex.model.pojo.Comment;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexNotification;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;

public class BuzzAdapter extends BaseAdapter implements StickyListHeadersAdapter, RalberexConstants {

    /**
     * Assigned directly by setData, so getView sees later changes to the caller's list; getCount
     * treats null or empty as zero rows.
     */
    private ArrayList<RalberexNotification> notifications;
    /**
     * Holds the comment that was current before the latest play tap; getView's click handler
     * compares it with currentComment to tell "same clip tapped again" from "switched clips".
     */
    private Comment previousComment;
    private Comment currentComment;
    private BaseFragmentActivity mActivity;
    /**
     * Created in play with the clip's duration; pause and the completion listener cancel it.
     */
    private PlayTimer progressTimer;
    private LayoutInflater inflater = null;
    private BaseHomeFragment buzzRoomFragment = null;
    private Resources resources = null;

    /**
     * One player for every row; releaseMediaPlayer swaps in a fresh instance after releasing the
     * old one, because a released player cannot take a new data source.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Views of the row that last started playback, looked up in play from the tapped icon's
     * parents; PlayTimer writes progress into audioProgressBar.
     */
    protected ProgressBar audioProgressBar = null;
    protected ImageView playAudioIcon = null;
    protected TextView songPlayTime = null;
    /**
     * Last polled playback position in milliseconds; pause saves it as the comment's progress so
     * the row redraws at that point.
     */
    private double startTime = 0;
    /**
     * Clip duration in milliseconds, read in play and used as both the progress bar maximum and
     * the timer length.
     */
    private double finalTime = 0;

    public BuzzAdapter(BaseHomeFragment fragment, BaseFragmentActivity mActivity) {
        this.mActivity = mActivity;
        this.buzzRoomFragment = fragment;
        this.resources = mActivity.getResources();
        // Created up front so the first play tap can call setDataSource without a null check.
        mediaPlayer = new MediaPlayer();
        this.inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(ArrayList<RalberexNotification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows, so the list can be drawn before setData
        // is called.
        return (notifications != null && notifications.size() > 0) ? notifications.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches a row's child views after the first findViewById pass; stored as the row's tag and
     * reused when the row is recycled.
     */
    static class ViewHolder {
        protected TextView name = null;
        protected TextView info = null;
        protected TextView desc = null;
        protected TextView desc1 = null;
        protected RelativeLayout layoutForAudio = null;
        protected ImageView imageOfComment = null;
        protected CircularImageView profileImage = null;
        protected ImageView specialImage = null;
        public TextView mAudioReceivedTime;
        public TextView mAudioDuration;
        public ImageView mAudioPlay;
        public ProgressBar mAudioProgress;
        public ProgressBar audioLoadingProgress;
        public View viewForOpacity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuse a recycled row when one is given; a new one is inflated only when convertView is
        // null.
        View rowView = convertView;
        final ViewHolder holder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.customlist_buzz, null);
            holder = new ViewHolder();
            holder.name = (TextView) rowView.findViewById(R.id.name);
            holder.info = (TextView) rowView.findViewById(R.id.info);
            holder.desc = (TextView) rowView.findViewById(R.id.desc);
            holder.desc1 = (TextView) rowView.findViewById(R.id.desc1);
            holder.profileImage = (CircularImageView) rowView.findViewById(R.id.user_image);
            holder.specialImage = (CircularImageView) rowView.findViewById(R.id.special_image);
            holder.imageOfComment = (ImageView) rowView.findViewById(R.id.cmnt_imageAtBuzz);
            holder.layoutForAudio = (RelativeLayout) rowView.findViewById(R.id.audio_layoutAtBuzz);
            holder.mAudioPlay = (ImageView) rowView.findViewById(R.id.comment_audio_play);
            holder.mAudioReceivedTime = (TextView) rowView.findViewById(R.id.audio_received_time);
            holder.mAudioDuration = (TextView) rowView.findViewById(R.id.audio_play_time);
            holder.mAudioProgress = (ProgressBar) rowView.findViewById(R.id.ringtone_progress);
            holder.audioLoadingProgress = (ProgressBar) rowView.findViewById(R.id.audio_progress);
            holder.viewForOpacity = (View) rowView.findViewById(R.id.viewForImageOpacty);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows map one-to-one onto list positions, matching getCount.
        final RalberexNotification notification = notifications.get(position);

        rowView.setBackgroundColor(mActivity.getResources().getColor(android.R.color.transparent));

        // The first user in the notification supplies the name, avatar and the click-through
        // profile; the list must hold at least one user.
        final RalberexUser ralberexUser = notification.getRalberexUsers().get(0);

        // Recycled rows may still show the image or audio parts of a different notification type,
        // so the optional parts are hidden here and each case below turns on only what it needs.
        holder.desc1.setVisibility(View.GONE);
        holder.audioLoadingProgress.setVisibility(View.GONE);
        holder.imageOfComment.setVisibility(View.GONE);
        holder.viewForOpacity.setVisibility(View.GONE);
        holder.layoutForAudio.setVisibility(View.GONE);

        // Default second line is the relative time; the birthday and joined cases replace it with
        // the mutual buddy text.
        holder.info.setText(RalberexAlarmUtils.getCommentTime(notification.getNotifiedDate(), mActivity));
        if (ralberexUser.getGender().equalsIgnoreCase("male")) {
            holder.profileImage.setBackgroundResource(R.drawable.male);
        } else {
            holder.profileImage.setBackgroundResource(R.drawable.female);
        }

        String mutualBuddies = "";
        holder.name.setText(ralberexUser.getName());
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buzzRoomFragment.navigateToFragment(ralberexUser);
            }
        });
        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buzzRoomFragment.navigateToFragment(ralberexUser);
            }
        });
        // Chooses the plural string only above one: a count of 3 uses mutal_buddies_count, while 1
        // or 0 uses one_mutal_buddies_count.
        if (notification.getMutBuddiesCnt() > 1) {
            mutualBuddies = mActivity.getString(R.string.mutal_buddies_count, notification.getMutBuddiesCnt());
        } else {
            mutualBuddies = mActivity.getString(R.string.one_mutal_buddies_count, notification.getMutBuddiesCnt());
        }
        // Types outside these five cases keep only the common fields set above and below the
        // switch.
        switch (notification.getType()) {
            case "buddy":
                if (notification.getBuddiesInfo().size() > 0) {
                    // Uses the last entry of the buddies list; an empty list leaves desc
                    // untouched.
                    final RalberexUser buddy = notification.getBuddiesInfo().get(notification.getBuddiesInfo().size() - 1);
                    if (buddy != null) {
                        holder.profileImage.setImageUrl(ralberexUser.getImageThumbPath(), mActivity.app.getImageLoader());

                        holder.desc.setTag(buddy);
                        mActivity.getSpannableTextView(holder.desc);
                        // The span passed in, whose click opens the buddy's profile, is tied to
                        // the buddy's name token inside the formatted buddy_notification text.
                        CharSequence text = mActivity.setSpanBetweenTokens(mActivity.getString(R.string.buddy_notification, buddy.getName()), buddy.getName(), new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
                            @Override
                            public void onClick(View widget) {
                                buzzRoomFragment.navigateToFragment(buddy);
                            }
                        });

                        holder.desc.setText(text);
                    } else {
                        holder.desc.setText("");
                    }
                }
                break;
            case "birthday":
                holder.info.setText(mutualBuddies);
                // getBirthDay's result for the notified date picks the string: "today" (any case)
                // gives has_birthday, anything else had_birthday, and the same value is put into
                // the text.
                if (mActivity.getBirthDay(notification.getNotifiedDate()).equalsIgnoreCase("today")) {
                    holder.desc.setText(mActivity.getString(R.string.has_birthday, mActivity.getBirthDay(notification.getNotifiedDate())));
                } else {
                    holder.desc.setText(mActivity.getString(R.string.had_birthday, mActivity.getBirthDay(notification.getNotifiedDate())));
                }
                holder.profileImage.setImageUrl(ralberexUser.getImageThumbPath(), mActivity.app.getImageLoader());
                break;

            case "level_reached":
                holder.profileImage.setImageUrl(ralberexUser.getImageThumbPath(), mActivity.app.getImageLoader());
                // The level name is split on whitespace and its second word kept; for example
                // "Level 4" splits into two parts and shows level_text plus " 4", while a one-word
                // name such as "Gold" is shown whole after level_text.
                String[] levelString = notification.getLevelName().split("\\s");
                if (levelString.length > 1) {
                    holder.desc.setText(mActivity.getString(R.string.level_notification, resources.getString(R.string.level_text) + " " + levelString[1]));
                } else {
                    holder.desc.setText(mActivity.getString(R.string.level_notification, resources.getString(R.string.level_text) + " " + notification.getLevelName()));
                }
                break;
            case "joined_ralberex":
                holder.info.setText(mutualBuddies);
                mActivity.getSpannableTextView(holder.desc);
                mActivity.getSpannableTextView(holder.desc1);
                final RalberexAlarm ralberexAlarm = notification.getRalberexAlarm();
                RalberexUser loggedInRalberexUser = null;
                // Clears the avatar URL first so a recycled row does not keep another user's
                // picture; it is set again below only when the alarm has a name.
                holder.profileImage.setImageUrl("", mActivity.app.getImageLoader());
                if (ralberexAlarm != null && ralberexAlarm.getName() != null) {
                    // The creator is the first group user flagged as creator; with none, the
                    // creator token is an empty name.
                    final RalberexUser creator = getCreator(ralberexAlarm);
                    String creatorName = "";
                    if (creator != null) {
                        creatorName = creator.getUserName();
                    }
                    CharSequence text = mActivity.setSpanBetweenTokens(mActivity.getString(R.string.ralberex_notification_join_creater, creatorName), creatorName, new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
                        @Override
                        public void onClick(View widget) {
                            buzzRoomFragment.onProfileListItemClick(creator, buzzRoomFragment);
                        }
                    });
                    // This span opens the alarm's details screen, passing the alarm serialized
                    // under the "alarm" key and pushing onto the current tab.
                    CharSequence text1 = mActivity.setSpanBetweenTokens(mActivity.getString(R.string.ralberex_notification_join, ralberexAlarm.getName()), ralberexAlarm.getName(), new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
                        @Override
                        public void onClick(View widget) {
                            SocialAlarmDetailsFragment fragment = new SocialAlarmDetailsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("alarm", notification.getRalberexAlarm());
                            fragment.setArguments(bundle);
                            mActivity.pushFragments(mActivity.getCurrentTab(), fragment, true, true);
                        }
                    });
                    // Scans every group member and keeps the last one whose id matches the
                    // notification user's id, ignoring case; that member's shy-bird flag and
                    // gender decide how the row is masked.
                    for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++) {
                        RalberexUser cUser = ralberexAlarm.getGroupUsersList().get(i);
                        if (ralberexUser.getId().equalsIgnoreCase(cUser.getId())) {
                            loggedInRalberexUser = cUser;
                        }
                    }
                    // A shy-bird member gets a generic name and a gender-specific placeholder
                    // background, and the image URL is cleared so no real photo loads over it.
                    if (loggedInRalberexUser != null && loggedInRalberexUser.getIsShyBird().equalsIgnoreCase("yes")) {
                        holder.name.setText(mActivity.getString(R.string.shybird));
                        if (loggedInRalberexUser.getGender().equalsIgnoreCase("male")) {
                            holder.profileImage.setBackgroundResource(R.drawable.male_shybird);
                        } else {
                            holder.profileImage.setBackgroundResource(R.drawable.female_shybird);
                        }
                        holder.profileImage.setImageUrl("", mActivity.app.getImageLoader());
                    } else {
                        holder.profileImage.setImageUrl(ralberexUser.getImageThumbPath(), mActivity.app.getImageLoader());
                    }
                    // The alarm sentence comes first and the creator sentence is appended to it in
                    // the same TextView.
                    holder.desc.setText(text1);
                    holder.desc.append(text);
                }
                break;
            case "comment_audio":
                holder.layoutForAudio.setVisibility(View.VISIBLE);
                final Comment comment = notification.getComment();
                holder.desc.setVisibility(View.VISIBLE);
                mActivity.getSpannableTextView(holder.desc);

                holder.mAudioPlay.setVisibility(View.VISIBLE);
                holder.profileImage.setImageUrl(ralberexUser.getImageThumbPath(), mActivity.app.getImageLoader());
                // play state: 0 stopped, 1 playing, 2 paused
                if (comment.getPlaystate() == 1) {
                    holder.mAudioProgress.setVisibility(View.VISIBLE);
                    holder.mAudioPlay.setSelected(true);
                    holder.mAudioProgress.setProgress(comment.getAudioProgress());
                } else if (comment.getPlaystate() == 2) {
                    holder.mAudioProgress.setVisibility(View.VISIBLE);
                    holder.mAudioPlay.setSelected(false);
                    holder.mAudioProgress.setProgress(comment.getAudioProgress());
                } else if (comment.getPlaystate() == 0) {
                    holder.mAudioProgress.setVisibility(View.VISIBLE);
                    holder.mAudioPlay.setSelected(false);
                    holder.mAudioProgress.setProgress(comment.getAudioProgress());
                }

                // A final copy of the holder for the click listener below to capture.
                final ViewHolder finalViewHolder = holder;
                holder.mAudioPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loading spinner appears on every tap; play hides it again once it
                        // finds the row's views.
                        finalViewHolder.audioLoadingProgress.setVisibility(View.VISIBLE);
                        // Shifts the selection so the comparison below can tell a repeat tap from
                        // a switch to another comment.
                        previousComment = currentComment;
                        currentComment = comment;
                        if (currentComment != null) {
                            // Same comment tapped again: playing pauses, paused resumes on the
                            // already prepared player, and stopped loads the URL and prepares
                            // asynchronously, starting in onPrepared.
                            if (currentComment.equals(previousComment)) {
                                if (currentComment.getPlaystate() == 1) {
                                    pause();
                                } else if (currentComment.getPlaystate() == 2) {
                                    play(v.getParent(), mediaPlayer);
                                } else {
                                    try {
                                        mediaPlayer.setDataSource(currentComment.getMediaPath());
                                    } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        mediaPlayer.prepareAsync();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        public void onPrepared(MediaPlayer mp) {
                                            // v.getParent() lets play find this row's progress
                                            // bar, icon and time view when the player is ready.
                                            play(v.getParent(), mp);
                                        }
                                    });
                                }
                            } else {
                                // Switching clips: the old player is released and replaced so the
                                // new URL can be set, and the previous comment is reset to stopped
                                // with zero progress so its row redraws idle.
                                releaseMediaPlayer();
                                if (previousComment != null) {
                                    previousComment.setPlaystate(0);
                                    previousComment.setAudioProgress(0);
                                    previousComment.setMaxTime(0);
                                    notifyDataSetChanged();
                                }
                                // A newly chosen comment that is still marked playing is paused
                                // instead of reloaded.
                                if (currentComment.getPlaystate() == 1) {
                                    pause();
                                } else {
                                    // Progress and maximum are zeroed before loading so the row
                                    // redraws from the start while the clip prepares.
                                    currentComment.setMaxTime(0);
                                    currentComment.setAudioProgress(0);
                                    notifyDataSetChanged();
                                    finalViewHolder.audioLoadingProgress.setVisibility(View.VISIBLE);
                                    try {
                                        mediaPlayer.setDataSource(currentComment.getMediaPath());
                                    } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        mediaPlayer.prepareAsync();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }

                                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        public void onPrepared(MediaPlayer mp) {
                                            play(v.getParent(), mp);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });

                // The alarm name is both the format argument and the clickable token; the alarm
                // must be present for audio comment notifications.
                String text = mActivity.getString(R.string.feed_audio_desc, notification.getRalberexAlarm().getName());
                CharSequence t2 = mActivity.setSpanBetweenTokens(text, notification.getRalberexAlarm().getName(), new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
                    @Override
                    public void onClick(View widget) {
                        navigateToCommentsScreen(notification);
                    }
                });
                holder.desc.setText(t2);
                break;

            case "comment_image":
                // Image rows disable the image view itself, so taps on it fall through to the row
                // click below, which opens the comments.
                Comment comment1 = notification.getComment();
                holder.imageOfComment.setVisibility(View.VISIBLE);
                holder.viewForOpacity.setVisibility(View.VISIBLE);
                holder.imageOfComment.setEnabled(false);
                LogUtils.infoMsg("notification id : "+notification.getNotificationId());
                setImage(comment1, holder);
                holder.desc.setVisibility(View.VISIBLE);
                mActivity.getSpannableTextView(holder.desc);
                text = mActivity.getString(R.string.feed_image_desc, notification.getRalberexAlarm().getName());
                t2 = mActivity.setSpanBetweenTokens(text, notification.getRalberexAlarm().getName(), new NonUnderlinedClickableSpan(mActivity.getBlueColor()) {
                    @Override
                    public void onClick(View widget) {
                        navigateToCommentsScreen(notification);
                    }
                });
                holder.desc.setText(t2);
                holder.profileImage.setImageUrl(ralberexUser.getImageThumbPath(), mActivity.app.getImageLoader());
                break;

        }
        // The badge is set for every row, visible only when the user's special-profile flag is
        // "yes" in any case.
        if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes")) {
            holder.specialImage.setVisibility(View.VISIBLE);
        } else {
            holder.specialImage.setVisibility(View.GONE);
        }
        // Only audio and image comment rows open the comments screen on a row tap; other types
        // ignore it.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notification.getType().equalsIgnoreCase("comment_audio")) {
                    navigateToCommentsScreen(notification);
                } else if (notification.getType().equalsIgnoreCase("comment_image")) {
                    navigateToCommentsScreen(notification);
                }

            }
        });


        return rowView;
    }

    /**
     * Pushes the comments screen for the notification's alarm onto the current tab, with the alarm
     * under the "alarm" key and this list's fragment set as target with request code 0, so the
     * pushed fragment can reach it through getTargetFragment.
     */
    private void navigateToCommentsScreen(RalberexNotification notification) {
        SocialAlarmCommentsFragment fragment = new SocialAlarmCommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("alarm", notification.getRalberexAlarm());
        fragment.setArguments(bundle);
        fragment.setTargetFragment(buzzRoomFragment, 0);
        mActivity.pushFragments(mActivity.getCurrentTab(), fragment, true, true);
    }

    /**
     * Picks the URL by comment type, media path for "1" and thumbnail path for "5", and loads it
     * through the app's Volley ImageLoader. Volley can first call onResponse at once with a null
     * bitmap when the image is not cached, which the null check skips. Errors are ignored and
     * leave the view as it was.
     */
    public void setImage(final Comment comment, final ViewHolder holder) {
        String ImageUrl = "";
        if (comment.getType().equalsIgnoreCase("1")) {
            ImageUrl = comment.getMediaPath();
        } else if (comment.getType().equalsIgnoreCase("5")) {
            ImageUrl = comment.getThumbnailPath();
        }
        mActivity.app.getImageLoader().get(ImageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                if (response.getBitmap() != null) {

                    holder.imageOfComment.setImageBitmap(response.getBitmap());
                    holder.imageOfComment.setImageBitmap(response.getBitmap());
                }
            }
        });
    }

    /**
     * Starts the given player and wires this clip's progress. The row views are found two levels
     * up from the tapped icon, so the icon's parent must sit inside a LinearLayout holding the
     * bar, time view and spinner. A cast or lookup failure lands in the outer catch. For a 12000
     * ms clip, the bar's max becomes 12000 and the timer runs 12000 ms, polling every 100 ms,
     * about 120 ticks.
     */
    public void play(ViewParent viewParent, MediaPlayer mediaPlayer) {
        try {
            if (currentComment != null) {
                if (viewParent != null) {
                    LinearLayout linearLayout = (LinearLayout) viewParent.getParent();
                    audioProgressBar = (ProgressBar) linearLayout.findViewById(R.id.ringtone_progress);
                    playAudioIcon = (ImageView) linearLayout.findViewById(R.id.comment_audio_play);
                    playAudioIcon.setSelected(true);
                    songPlayTime = (TextView) linearLayout.findViewById(R.id.audio_play_time);
                    ProgressBar loadingBar = (ProgressBar) linearLayout.findViewById(R.id.audio_progress);
                    loadingBar.setVisibility(View.GONE);
                }
                mediaPlayer.start();
                // On completion the timer stops and the bar is filled to the saved maximum. After
                // 50 ms the comment is reset to stopped with zero progress and the player
                // replaced, so the full bar is drawn once before the reset.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        LogUtils.infoMsg("audio progress completion cur: " + startTime + " final : " + finalTime);
                        if (currentComment != null) {
                            try {
                                progressTimer.cancel();
                                currentComment.setAudioProgress(currentComment.getMaxTime());
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Handler() binds to the looper of the thread delivering the
                            // completion callback, so the reset runs on that same thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    currentComment.setAudioProgress(0);
                                    currentComment.setPlaystate(0);
                                    releaseMediaPlayer();
                                    notifyDataSetChanged();
                                }
                            }, 50);
                        }
                    }
                });
                // State is set after start so getView, on its next redraw, shows this row as
                // playing with its icon selected.
                currentComment.setPlaystate(1);
                finalTime = mediaPlayer.getDuration();
                startTime = mediaPlayer.getCurrentPosition();
                currentComment.setMaxTime((int) finalTime);
                audioProgressBar.setMax((int) finalTime);
                progressTimer = new PlayTimer((long) finalTime, 100);
                progressTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the player if it is running and cancels polling. It saves the last polled position as
     * the comment's progress and marks it paused (2), so the next tap on the same comment resumes
     * with play. Any exception, such as pausing before a timer exists, is caught and printed.
     */
    public void pause() {
        try {
            if (currentComment != null) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }
                progressTimer.cancel();
                currentComment.setAudioProgress((int) startTime);
                currentComment.setPlaystate(2);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops, resets and releases the current player in that order, then creates a new idle one, so
     * that later taps can call setDataSource again; exceptions are caught and printed.
     */
    public void releaseMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A countdown as long as the clip, used only for its ticks; each tick reads the player's
     * position only while it is playing, so ticks during a pause or after stop change nothing.
     * onFinish does nothing, since the player's completion listener handles the end.
     */
    private class PlayTimer extends CountDownTimer {

        public PlayTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // The polled position is stored in both the comment and the bar, so a redraw after
                // notifyDataSetChanged shows the same progress the bar had.
                startTime = mediaPlayer.getCurrentPosition();
                currentComment.setAudioProgress((int) startTime);
                LogUtils.infoMsg("audio progress cur: " + startTime + " final : " + finalTime);
                audioProgressBar.setProgress((int) startTime);
            }
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Returns the first group user whose creator flag equals "yes" ignoring case, or null when no
     * user is flagged or the list is empty.
     */
    public RalberexUser getCreator(RalberexAlarm alarm) {
        for (int i = 0; i < alarm.getGroupUsersList().size(); i++) {
            RalberexUser user = alarm.getGroupUsersList().get(i);
            if (user.isCreator().equalsIgnoreCase("yes")) {
                return user;
            }
        }
        return null;
    }

    /**
     * Every row gets a blank header view and the same header id 0, so the sticky list treats all
     * rows as one section with an empty header.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return new View(mActivity);
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }
}
