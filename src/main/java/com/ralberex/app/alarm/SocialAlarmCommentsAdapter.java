/*
 * Feeds a sticky-header list with the comments on one alarm, drawing each comment as a swipeable
 * row whose visible sub-layout depends on its type string ("1" image, "2" audio, "3" wink, "4"
 * text message, "5" video). Built for the comments screen it lists every comment; built for the
 * details screen it shows at most five, a leading row with the total count, and a header with
 * comment, edit, share and invite actions. getView picks the row shape, showCommentView binds it,
 * and type helpers load images through Volley, winks through the local Wink table or a download,
 * and audio through one shared MediaPlayer. Playback state is kept on the Comment objects, so
 * recycled rows redraw it after each notifyDataSetChanged.
 */
package com.ralberex.app.alarm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralberex.BaseActivity;
import com.ralberex.BaseFragmentActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.custom.CircularImageView;
import com.ralberex.custom.RateTextCircularProgressBar;
import com.ralberex.custom.SwipeLayout;
import com.ralberex.custom.stickylistview.StickyListHeadersAdapter;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.DatabaseConstants;
import com.ralberex.model.pojo.AssetData;
import com.ralberex.model.pojo.Comment;
import com.ralberex.model.pojo.RalberexAlarm;
import com.ralberex.model.pojo.RalberexUser;
import com.ralberex.model.pojo.Wink;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AssetThreadPool;
import com.ralberex.utils.BitmapUtils;
import com.ralberex.utils.BitmapWorkerTask;
import com.ralberex.utils.RalberexAlarmUtils;
import com.ralberex.utils.DetectHtml;
import com.ralberex.utils.FileDownloaderThread;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * SocialAlarmCommentsAdapter is the Custom Comments Adapter. There will be different layout for
 * Text, Image, Audio, Wink and Video Comments
 */
public class SocialAlarmCommentsAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer, RalberexConstants, DatabaseConstants
{
    /**
     * Most recent wink file download started by getWinkFromUrl; each new download replaces this
     * reference, and the row is updated through the WinkMediaDownloadHandler passed in, not
     * through this field.
     */
    private FileDownloaderThread downloaderThread;

    private FileDownloaderThread videoDownloaderThread;
    /**
     * Backing list; setComments swaps in the caller's list by reference, and getView indexes into
     * it directly, with a one-position shift in the capped details mode.
     */
    private ArrayList<Comment> alarmComments = new ArrayList<Comment>();
    private BaseFragmentActivity mActivity;
    /**
     * Only one of fragment and detailsFragment is set, depending on the constructor used; delete
     * results and profile clicks go to whichever is non-null.
     */
    private SocialAlarmCommentsFragment fragment = null;
    private SocialAlarmDetailsFragment detailsFragment = null;
    /**
     * A single player serves every audio row; releaseMediaPlayer tears it down and installs a
     * fresh idle instance so the next comment can call setDataSource on it.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Views of the row currently playing, looked up by play() from the tapped button's layout and
     * updated by PlayTimer on each tick.
     */
    protected ProgressBar audioProgressBar = null;
    protected TextView songPlayTime = null;
    protected ImageView playAudioIcon = null;
    private LayoutInflater inflater;
    private DetectHtml detectHtml;
    private LruCache<String, Bitmap> bitmapHashMap;
    private RalberexAlarm ralberexAlarm;
    /**
     * When true and the list is empty, getView shows a "no comments" message row instead of a
     * blank comment row.
     */
    private boolean isAfterSearch = false;
    /**
     * Mode flag set by the constructor: true lists every comment with an empty header, false gives
     * the capped details layout with the action header.
     */
    private boolean isCommentsFragment = false;
    /**
     * currentComment owns the player; previousComment is the one that owned it before the latest
     * tap, which lets a tap tell "same row again" from "different row".
     */
    private Comment previousComment, currentComment;
    /**
     * Playback position and duration in milliseconds as MediaPlayer reports them; startTime is the
     * last sampled position, which pause() saves into the comment.
     */
    private double startTime = 0;
    private double finalTime = 0;
    private PlayTimer progressTimer;
    /**
     * Divisor applied to the memory class when sizing the bitmap cache in initializeCache.
     */
    private final int DEFAULT_CACHE_SIZE_PROPORTION = 8;
    private Handler myHandler = new Handler();

    /**
     * Samples the player position into the active progress bar while audio plays; any exception,
     * such as a bar not yet found, is logged and swallowed.
     */
    private Runnable UpdateSongTime = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                {
                    startTime = mediaPlayer.getCurrentPosition();
                    LogUtils.infoMsg("audio progress cur: " + startTime + " final : " + finalTime);
                    audioProgressBar.setProgress((int) startTime);
                }
            }
            catch (Exception e)
            {
                LogUtils.infoMsg("audio progress exception : " + e.toString());
                e.printStackTrace();
            }
        }
    };

    /**
     * Comments-screen mode: every comment is listed and the sticky header is an empty View.
     */
    public SocialAlarmCommentsAdapter(BaseFragmentActivity context, SocialAlarmCommentsFragment fragment)
    {
        mActivity = context;
        this.fragment = fragment;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        detectHtml = new DetectHtml();
        mediaPlayer = new MediaPlayer();
        isCommentsFragment = true;
        initializeCache();
    }

    /**
     * Details-screen mode: at most five comments plus a count row are shown, and the sticky header
     * carries the alarm actions.
     */
    public SocialAlarmCommentsAdapter(BaseFragmentActivity context, SocialAlarmDetailsFragment fragment)
    {
        mActivity = context;
        detailsFragment = fragment;
        mediaPlayer = new MediaPlayer();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        detectHtml = new DetectHtml();
        isCommentsFragment = false;
        initializeCache();
    }

    /**
     * getHeaderView in details mode, delete and the video click listener all read this alarm, so
     * it has to be set before those run.
     */
    public void setAlarmData(RalberexAlarm alarm)
    {
        ralberexAlarm = alarm;
        notifyDataSetChanged();
    }

    public ArrayList<Comment> getAlarmComments()
    {
        return alarmComments;
    }

    public RalberexAlarm getRalberexAlarm()
    {
        return ralberexAlarm;
    }

    public void setComments(ArrayList<Comment> comments)
    {
        alarmComments = comments;
        notifyDataSetChanged();
    }

    /**
     * Only changes what an empty list renders, so a refresh is triggered to redraw that row.
     */
    public void setIsAfterSearch(boolean afterSearch)
    {
        this.isAfterSearch = afterSearch;
        notifyDataSetChanged();
    }

    /**
     * Details mode with more than five comments, or exactly five whose last comment carries a
     * count above five, reports six rows: one count row plus five comments. Examples: 8 comments
     * give 6, 3 comments give 3, 5 comments with a last count of "12" give 6. Comments mode
     * reports the list size, 0 when empty or null.
     */
    @Override public int getCount()
    {
        int count = 0;
        if (isCommentsFragment)
        {
            if (alarmComments != null)
            {
                count = alarmComments.size();
            }
        }
        else
        {
            if (alarmComments != null && alarmComments.size() > 0)
            {
                if (alarmComments.size() > 5)
                {
                    count = 6;
                }
                else if (alarmComments.size() >= 5 && !TextUtils.isEmpty(alarmComments.get(alarmComments.size() - 1).getCount()) && Integer.parseInt(alarmComments.get(alarmComments.size() - 1).getCount()) > 5)
                {
                    count = 6;
                }
                else
                {
                    count = alarmComments.size();
                }
            }
            else
            {
                // In details mode an empty or null list still yields one row, so getView can draw
                // a placeholder or the no-comments message.
                count = 1;
            }
        }
        return count;
    }

    @Override public Object getItem(int position)
    {
        // Indexes the backing list directly, so in capped details mode a position is one ahead of
        // the comment drawn on that row.
        return alarmComments.get(position);
    }

    @Override public long getItemId(int position)
    {
        return position;
    }

    /**
     * The limit is 1024 × the app's memory class in megabytes / 8, so a 64 MB class gives 8192.
     * The LruCache is created without a sizeOf override, so that limit is counted in entries.
     */
    private void initializeCache()
    {
        ActivityManager actManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = actManager.getMemoryClass();
        int cacheSize = 1024 * memClass / DEFAULT_CACHE_SIZE_PROPORTION;
        bitmapHashMap = new LruCache<String, Bitmap>(cacheSize);
    }

    /**
     * Looked up by file path in getWinkFromUrl before falling back to a background decode.
     */
    public Bitmap getBitmapFromMemCache(String key)
    {
        return bitmapHashMap.get(key);
    }

    /**
     * Inflates a fresh comment row and binds its child views to the holder; the holder is stored
     * as the view's tag so a recycled row can be rebound without repeating findViewById.
     */
    private View getConvertView(ViewHolder holder)
    {
        View convertView = inflater.inflate(R.layout.comment_swipe_item, null, false);

        holder.commentedUserImage = (CircularImageView) convertView.findViewById(R.id.profile_image);
        holder.specialImage = (ImageView) convertView.findViewById(R.id.special_image);
        holder.delete = (TextView) convertView.findViewById(R.id.delete_alarm);
        holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.commentswipe);

        holder.comment_message_layout = (RelativeLayout) convertView.findViewById(R.id.comment_message_bg);
        holder.commenteDesc = (TextView) convertView.findViewById(R.id.comment);
        holder.commentedBy = (TextView) convertView.findViewById(R.id.commented_by);
        holder.commentedDate = (TextView) convertView.findViewById(R.id.comment_date);

        holder.image_message_layout = (RelativeLayout) convertView.findViewById(R.id.comment_image_bg);
        holder.mSentImageProgressBar = (ProgressBar) convertView.findViewById(R.id.sent_image_progress_bar);
        holder.audioLoadingProgress = (ProgressBar) convertView.findViewById(R.id.audio_progress);
        holder.commentImageFile = (ImageView) convertView.findViewById(R.id.message_image);

        holder.mWinkImage = (ImageView) convertView.findViewById(R.id.wink_image);
        holder.wink_message_layout = (RelativeLayout) convertView.findViewById(R.id.comment_wink_bg);
        holder.mWinkProgressBar = (RateTextCircularProgressBar) convertView.findViewById(R.id.wink_progress_bar);

        holder.audio_message_layout = (RelativeLayout) convertView.findViewById(R.id.comment_audio_bg);
        holder.mAudioPlay = (ImageView) convertView.findViewById(R.id.comment_audio_play);
        holder.mAudioReceivedTime = (TextView) convertView.findViewById(R.id.audio_received_time);
        holder.mAudioDuration = (TextView) convertView.findViewById(R.id.audio_play_time);
        holder.mAudioProgress = (ProgressBar) convertView.findViewById(R.id.ringtone_progress);
        holder.mSentAudioProgressBar = (ProgressBar) convertView.findViewById(R.id.audio_sent_progress_bar);
        holder.playIcon = (ImageView) convertView.findViewById(R.id.video_play);
        holder.comments_layout = (RelativeLayout) convertView.findViewById(R.id.reviewpage);

        convertView.setTag(holder);

        return convertView;
    }
    /**
     * Rows come in three shapes: the count row at details position 0, a comment row, or an
     * empty-list row. A recycled view without a ViewHolder tag, such as an untagged count or
     * message row, is discarded and a new comment row inflated.
     */
    @Override public View getView(int position, View view, ViewGroup parent)
    {
        View convertView = null;
        if (alarmComments != null && alarmComments.size() > 0)
        {
            if (!isCommentsFragment)
            {
                // Same condition that makes getCount return six; it tests == 5 because larger
                // lists are already caught by the first test.
                if (alarmComments.size() > 5 || (alarmComments.size() == 5 && !TextUtils.isEmpty(alarmComments.get(alarmComments.size() - 1).getCount()) && Integer.parseInt(alarmComments.get(alarmComments.size() - 1).getCount()) > 5))
                {
                    // The count row is freshly inflated on every call and never tagged, so it is
                    // not reused as a comment row.
                    if (position == 0)
                    {
                        ViewHolder holder = new ViewHolder();
                        view = getPreviousCommentsCountViews(holder, alarmComments.get(alarmComments.size() - 1).getCount());
                    }
                    else
                    {
                        // Positions 1 to 5 map to comments 0 to 4; with eight comments, position 3
                        // shows alarmComments.get(2), and comments after index 4 are not drawn.
                        if (position <= 5)
                        {
                            Comment ralberexUser = alarmComments.get(position - 1);

                            ViewHolder holder;
                            if (view == null)
                            {
                                holder = new ViewHolder();
                                view = getConvertView(holder);
                            }
                            else
                            {
                                holder = (ViewHolder) view.getTag();

                                // A tag-less view here came from the count row or the message row,
                                // so it cannot be rebound as a comment.
                                if (holder == null)
                                {
                                    holder = new ViewHolder();
                                    view = getConvertView(holder);
                                }
                            }
                            showCommentView(holder, ralberexUser, position);
                        }
                    }
                    convertView = view;
                }
                else
                {

                    // Below the cap the position maps one-to-one to the list.
                    Comment ralberexUser = alarmComments.get(position);
                    ViewHolder holder;
                    if (view == null)
                    {
                        holder = new ViewHolder();
                        view = getConvertView(holder);
                    }
                    else
                    {
                        holder = (ViewHolder) view.getTag();

                        if (holder == null)
                        {
                            holder = new ViewHolder();
                            view = getConvertView(holder);
                        }
                    }
                    showCommentView(holder, ralberexUser, position);

                    convertView = view;
                }
            }
            else
            {
                // Comments mode lists every comment with a one-to-one position mapping.
                Comment ralberexUser = alarmComments.get(position);
                ViewHolder holder;
                if (view == null)
                {
                    holder = new ViewHolder();
                    view = getConvertView(holder);
                }
                else
                {
                    holder = (ViewHolder) view.getTag();

                    if (holder == null)
                    {
                        holder = new ViewHolder();
                        view = getConvertView(holder);
                    }
                }
                showCommentView(holder, ralberexUser, position);

                convertView = view;
            }
        }
        else
        {
            // Empty list: after a search a text-only message row, otherwise an unbound comment row
            // with a fresh holder.
            if (isAfterSearch)
            {
                RelativeLayout.LayoutParams params;
                convertView = (RelativeLayout) inflater.inflate(R.layout.profile_expand_list_item, null);
                ImageView searchImage = (ImageView) convertView.findViewById(R.id.privacyimage);
                TextView serachText = (TextView) convertView.findViewById(R.id.errortext);
                // Transparent background, hidden icon and explicit margins turn the shared profile
                // list layout into a plain message row.
                convertView.setBackgroundColor(Color.TRANSPARENT);
                mActivity.setParams(convertView);
                searchImage.setVisibility(View.GONE);

                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 20, 0, 10);
                serachText.setLayoutParams(params);

                serachText.setText(mActivity.getString(R.string.no_comment_text));
            }
            else
            {
                // This placeholder is never passed to showCommentView, so its views keep their
                // layout defaults.
                ViewHolder holder = new ViewHolder();
                convertView = getConvertView(holder);
            }
        }


        return convertView;
    }

    /**
     * Returns 2 when the stored signed-in user id matches the comment's author, else 1;
     * showCommentView treats 2 as "may delete", enabling right swipe and the long-press delete
     * prompt.
     */
    public int getVisibleCount(Comment comment)
    {
        int visibleCount = 1;
        String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
        if (comment.getUserId().equalsIgnoreCase(userId))
        {
            visibleCount = 2;
        }

        return visibleCount;
    }

    /**
     * Calls the delete-comment service for the signed-in user on the current alarm, with a
     * progress dialog shown until the callback arrives. Code 100 removes the comment through
     * whichever fragment owns the adapter, 101 shows the server's reason string, and any other
     * code goes to the activity's error dialog. A null comment does nothing.
     */
    protected void delete(final Comment comment)
    {
        if (comment != null)
        {
            String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");
            mActivity.showProgressDialog();
            mActivity.app.getAlarmServices().deleteComment(userId, getRalberexAlarm().getAlarmId(), comment.getCommentId(), new RalberexServices.IServiceCallBack()
            {

                @Override public void jobDone(byte errorCode, Object object)
                {
                    LogUtils.infoMsg("api done ");
                    // Dismissed before the result is examined, so the dialog closes on every
                    // outcome, including an exception inside the try.
                    mActivity.dismissProgressDialog();
                    try
                    {
                        if (errorCode == 100)
                        {
                            if (fragment != null)
                                fragment.deleteComment(comment);
                            if (detailsFragment != null)
                                detailsFragment.deleteComment(comment);
                        }
                        else if (errorCode == 101)
                        {
                            String failureReason = (String) object;
                            mActivity.showInfoAlert(failureReason, 0, RalberexConstants.OK, null);
                        }
                        else
                        {
                            mActivity.showErrorDailog(errorCode, object);
                        }

                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Binds one comment to a row. Since rows are recycled, each branch resets the visibility and
     * state it depends on. The common part sets avatar, badge, name and description; a switch on
     * the type string then shows one sub-layout and wires its listeners; finally the delete
     * actions are bound. The RalberexUser built here is what profile clicks pass on.
     */
    public void showCommentView(final ViewHolder holder, final Comment comment,final int position)
    {
        if (comment != null)
        {
            final RalberexUser ralberexUser = new RalberexUser();
            ralberexUser.setId(comment.getUserId());
            ralberexUser.setGender(comment.getGender());
            ralberexUser.setIsShyBird(comment.getIsShybird());
            ralberexUser.setSpecialProfile(comment.getSpecialProfile());
            ralberexUser.setImagePath(comment.getMediaPath());

            holder.audioLoadingProgress.setVisibility(View.GONE);

            // Any gender other than "male", including null, falls back to the female drawable.
            if (ralberexUser.getGender() != null && ralberexUser.getGender().equalsIgnoreCase("male"))
            {
                holder.commentedUserImage.setBackgroundResource(R.drawable.male);
            }
            else
            {
                holder.commentedUserImage.setBackgroundResource(R.drawable.female);
            }

            if (ralberexUser.getSpecialProfile().equalsIgnoreCase("yes"))
            {
                holder.specialImage.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.specialImage.setVisibility(View.GONE);
            }

            // Shy-bird comments hide identity: the badge is hidden even for special profiles, the
            // name becomes a fixed string and the avatar a shy-bird drawable; no profile click
            // listeners are attached in this branch.
            if (comment.getIsShybird() != null && comment.getIsShybird().equalsIgnoreCase("yes"))
            {
                holder.specialImage.setVisibility(View.GONE);
                holder.commentedBy.setText(mActivity.getResources().getString(R.string.shybird));
                if (comment.getGender() != null && comment.getGender().equalsIgnoreCase("male"))
                {
                    holder.commentedUserImage.setBackgroundResource(R.drawable.male_shybird);
                }
                else
                {
                    holder.commentedUserImage.setBackgroundResource(R.drawable.female_shybird);
                }
            }
            else
            {
                // The avatar loads through the app's Volley ImageLoader; both name and avatar taps
                // open the author's profile in whichever fragment owns the adapter.
                holder.commentedUserImage.setImageUrl(comment.getThumbPath(), mActivity.app.getImageLoader());
                holder.commentedBy.setText(comment.getName());
                holder.commentedBy.setOnClickListener(new View.OnClickListener()
                {

                    @Override public void onClick(View v)
                    {

                        if (ralberexUser != null)
                        {
                            if (fragment != null)
                            {
                                fragment.onProfileListItemClick(ralberexUser, fragment);
                            }
                            if (detailsFragment != null)
                            {
                                detailsFragment.onProfileListItemClick(ralberexUser, detailsFragment);
                            }
                        }
                    }
                });

                holder.commentedUserImage.setOnClickListener(new View.OnClickListener()
                {

                    @Override public void onClick(View v)
                    {

                        if (ralberexUser != null)
                        {
                            if (fragment != null)
                            {
                                fragment.onProfileListItemClick(ralberexUser, fragment);
                            }
                            if (detailsFragment != null)
                            {
                                detailsFragment.onProfileListItemClick(ralberexUser, detailsFragment);
                            }
                        }
                    }
                });
            }
            holder.commenteDesc.setVisibility(View.VISIBLE);
            // Descriptions that DetectHtml reports as HTML are rendered through Html.fromHtml;
            // others are shown as plain text.
            if (isHTMLContent(comment.getDescription()))
            {
                holder.commenteDesc.setText(Html.fromHtml(comment.getDescription()));
            }
            else
            {
                holder.commenteDesc.setText(comment.getDescription());
            }

            holder.commentImageFile.setFocusable(false);

            switch (comment.getType())
            {
                // Type "4": text message layout with a relative timestamp; the description view is
                // handed to navigateToUrl.
                case "4":

                    holder.playIcon.setVisibility(View.GONE);

                    holder.commenteDesc.setVisibility(View.VISIBLE);
                    holder.commentedDate.setText(RalberexAlarmUtils.getCommentTime(comment.getCreatedDate(), mActivity));
                    setVisibleOptions(holder, holder.comment_message_layout);

                    mActivity.navigateToUrl(holder.commenteDesc);
                    break;

                // Type "2": audio. Button selection and bar progress are restored from the
                // comment's stored state (1 playing, 2 paused, 0 idle), so a recycled row shows
                // the right state after notifyDataSetChanged.
                case "2":

                    holder.playIcon.setVisibility(View.GONE);

                    setVisibleOptions(holder, holder.audio_message_layout);
                    holder.commentedDate.setText(RalberexAlarmUtils.getCommentTime(comment.getCreatedDate(), mActivity));
                    holder.commenteDesc.setVisibility(View.GONE);

                    holder.mAudioPlay.setVisibility(View.VISIBLE);
                    if ((comment.getPlaystate() == 1))
                    { //play state

                        holder.mAudioProgress.setVisibility(View.VISIBLE);
                        holder.mAudioPlay.setSelected(true);
                        holder.mAudioProgress.setProgress(comment.getAudioProgress());

                    }
                    else if (comment.getPlaystate() == 2)
                    { //pause state

                        holder.mAudioProgress.setVisibility(View.VISIBLE);
                        holder.mAudioPlay.setSelected(false);
                        holder.mAudioProgress.setProgress(comment.getAudioProgress());
                    }
                    else if (comment.getPlaystate() == 0)
                    { //normal state

                        holder.mAudioProgress.setVisibility(View.VISIBLE);
                        holder.mAudioPlay.setSelected(false);
                        holder.mAudioProgress.setProgress(comment.getAudioProgress());
                    }

                    // The tapped comment becomes currentComment and the previous owner becomes
                    // previousComment. Same comment again: state 1 pauses, 2 resumes the already
                    // prepared player, 0 loads the media path and plays once asynchronous
                    // preparation completes. Different comment: the player is replaced, the
                    // previous comment reset to idle, and the new one loaded the same way unless
                    // it is marked playing.
                    holder.mAudioPlay.setOnClickListener(new View.OnClickListener()
                    {

                        @Override public void onClick(final View v)
                        {
                            // This loading spinner is hidden again by play() once the player is
                            // about to start.
                            holder.audioLoadingProgress.setVisibility(View.VISIBLE);
                            previousComment = currentComment;
                            currentComment = comment;

                            if (currentComment != null)
                            {

                                if (currentComment.equals(previousComment))
                                {

                                    if (currentComment.getPlaystate() == 1)
                                    {   //Playing state so pause the current playing mediaplayer

                                        pause();
                                    }
                                    else if (currentComment.getPlaystate() == 2)
                                    {//Paused state so resume the paused mediaplayer

                                        // v.getParent() is the button's container; play() climbs
                                        // one more level to reach the row's progress views.
                                        play(v.getParent(), mediaPlayer);
                                    }
                                    else
                                    {

                                        try
                                        {
                                            mediaPlayer.setDataSource(currentComment.getMediaPath());
                                        }
                                        catch ( IllegalArgumentException | SecurityException
                                                | IllegalStateException | IOException e )
                                        {
                                            e.printStackTrace();
                                        }

                                        try
                                        {
                                            mediaPlayer.prepareAsync();
                                        }
                                        catch ( IllegalStateException e )
                                        {
                                            e.printStackTrace();
                                        }

                                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                                        {

                                            @Override public void onPrepared(MediaPlayer mp)
                                            {
                                                play(v.getParent(), mp);
                                            }
                                        });

                                    }
                                }
                                else
                                {

                                    // Replacing the player lets the new comment's setDataSource
                                    // start from a fresh idle player instead of one still holding
                                    // the old source.
                                    releaseMediaPlayer();

                                    if (previousComment != null)
                                    {
                                        // Resetting the old comment and refreshing makes its row
                                        // show an idle button and an empty bar.
                                        previousComment.setPlaystate(0);
                                        previousComment.setAudioProgress(0);
                                        previousComment.setMaxTime(0);
                                        notifyDataSetChanged();
                                    }

                                    if (currentComment.getPlaystate() == 1)
                                    { //Playing state so pause the current audio

                                        pause();
                                    }
                                    else
                                    {

                                        // Clearing progress before preparing keeps the bar from
                                        // showing an earlier run while the new source loads.
                                        currentComment.setMaxTime(0);
                                        currentComment.setAudioProgress(0);
                                        notifyDataSetChanged();
                                        holder.audioLoadingProgress.setVisibility(View.VISIBLE);

                                        try
                                        {
                                            mediaPlayer.setDataSource(currentComment.getMediaPath());
                                        }
                                        catch ( IllegalArgumentException | SecurityException
                                                | IllegalStateException | IOException e )
                                        {
                                            e.printStackTrace();
                                        }

                                        try
                                        {
                                            mediaPlayer.prepareAsync();
                                        }
                                        catch ( IllegalStateException e )
                                        {
                                            e.printStackTrace();
                                        }

                                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                                        {

                                            @Override public void onPrepared(MediaPlayer mp)
                                            {
                                                play(v.getParent(), mp);
                                            }
                                        });

                                    }
                                }
                            }
                        }
                    });

                    break;

                // Type "1": image. The image is cleared before setImage so a recycled row never
                // shows another comment's picture while this one loads; a tap opens the preview
                // activity with path, sender name, time and selectedMode 2.
                case "1":

                    setVisibleOptions(holder, holder.image_message_layout);
                    holder.commentedDate.setText(RalberexAlarmUtils.getCommentTime(comment.getCreatedDate(), mActivity));
                    holder.mSentImageProgressBar.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.GONE);
                    holder.commentImageFile.setEnabled(false);

                    // The description is expected to be non-null here, since length() is called on
                    // it; an empty one hides the text under the image.
                    if (comment.getDescription().length() > 0)
                    {
                        holder.commenteDesc.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.commenteDesc.setVisibility(View.GONE);
                    }

                    holder.commentImageFile.setImageBitmap(null);
                    holder.commentImageFile.setEnabled(true);
                    holder.commentImageFile.setVisibility(View.VISIBLE);

                    holder.commentImageFile.setImageBitmap(null);

                    setImage(comment,holder);

                    holder.commentImageFile.setOnClickListener(new View.OnClickListener()
                    {
                        @Override public void onClick(View v)
                        {
                            Intent photoPickerIntent = new Intent(mActivity, VideoAndImagePreviewActivity.class);
                            photoPickerIntent.putExtra("imagePath", comment.getMediaPath());
                            photoPickerIntent.putExtra("name", comment.getName());
                            photoPickerIntent.putExtra("comment_time",comment.getCreatedDate());
                            photoPickerIntent.putExtra("selectedMode",2);
                            mActivity.startActivity(photoPickerIntent);
                        }
                    });

                    break;

                // Type "3": wink. With an asset id, the local Wink table is checked first; a row
                // whose file exists is drawn at once, otherwise the asset is fetched by id.
                // Without an asset id, the wink image is downloaded from the comment's media path.
                case "3":
                    holder.playIcon.setVisibility(View.GONE);
                    holder.commenteDesc.setVisibility(View.GONE);
                    holder.commentedDate
                            .setText(RalberexAlarmUtils.getCommentTime(comment.getCreatedDate(),mActivity));
                    setVisibleOptions(holder, holder.wink_message_layout);
                    if ((comment.getAssetId().length() > 0))
                    {
                        // Apostrophes are doubled so an id containing one cannot end the SQL
                        // string literal early.
                        String query = "select * from Wink where AssetId ='"+comment.getAssetId().replace("'", "''")+"'";
                        final ViewHolder tempHolder = holder;
                        mActivity.dbAdapter.getData(query,
                                new DatabaseAdapter.OperationComplete()
                                {
                                    @Override
                                    public void taskComplete(ArrayList<HashMap<String, String>> data, byte status)
                                    {
                                        // Only the first returned row is used; when its file is
                                        // gone from disk, the asset is fetched again through the
                                        // service.
                                        if(data != null)
                                        {
                                            Wink wink = new Wink();
                                            wink.setFilePath(data.get(0).get("winkFilePath"));
                                            wink.setWinkId(Integer.parseInt(data.get(0).get("AssetId")));
                                            wink.setWinkBitmap(BitmapFactory.decodeFile(
                                                    data.get(0).get("winkFilePath")));
                                            wink.setFileUrl(data.get(0).get("winkFileUrl"));
                                            wink.setWinkName(data.get(0).get("winkname"));
                                            File file = new File(data.get(0).get("winkFilePath"));
                                            if(file.exists())
                                                setWink(wink.getWinkBitmap(), tempHolder.mWinkImage);
                                            else
                                                getWinks(wink.getWinkId() + "", tempHolder,ralberexUser.getId());

                                        }
                                        else
                                        {
                                            // Both fetch branches pass the comment author's id as
                                            // the user id for the asset request.
                                            getWinks(comment.getAssetId() + "", tempHolder, ralberexUser.getId());
                                        }
                                    }
                                });
                    }
                    else
                    {
                        getWinkFromUrl(comment, holder);
                    }
                    break;


                // Type "5": video, drawn in the image sub-layout with a play icon by
                // displayVideoMessage.
                case "5":

                    holder.commentedDate.setText(RalberexAlarmUtils.getCommentTime(comment.getCreatedDate(), mActivity));
                    displayVideoMessage(comment, holder);
                    break;
            }
        }
        // The swipe-revealed delete action deletes at once, while the long-press path below asks
        // for confirmation first.
        holder.delete.setText(mActivity.getString(R.string.delete_comment));
        holder.delete.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                delete(comment);
            }
        });

        // Long press is consumed only for the author's own comments; for others it returns false
        // so the event is not marked handled.
        holder.comments_layout.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override public boolean onLongClick(View v)
            {
                boolean isHandled = false;
                if (getVisibleCount(comment) == 2)
                {
                    isHandled = true;
                    mActivity.deleteAlarm(mActivity.getString(R.string.delete_the_comment),
                            new BaseActivity.DeleteAlarmCallBack()
                            {

                                @Override public void onDeleteClicked(boolean isDeleteTheAlarm)
                                {
                                    delete(comment);
                                }
                            });
                }
                return isHandled;
            }
        });

        // Set in both directions because a recycled row keeps its previous swipe setting; right
        // swipe, which reveals delete, is enabled only for the author's own comment.
        if (getVisibleCount(comment) == 2)
            holder.swipeLayout.setRightSwipeEnabled(true);
        else
            holder.swipeLayout.setRightSwipeEnabled(false);
    }

    /*
     * Holder for views of a single comment row
     * Cached view is stored in this holder
     */
    class ViewHolder
    {
        /**
         * Views of one row, filled by getConvertView from comment_swipe_item; the count row uses
         * only viewPrevious.
         */
        public RelativeLayout alarm_message_layout, image_message_layout, audio_message_layout,
                comment_message_layout, chat_main_layout, comments_layout;
        protected TextView viewPrevious, commentedDate, commenteDesc, delete;
        public TextView display_date;
        protected CircularImageView commentedUserImage;
        protected ImageView specialImage;
        public ImageView commentImageFile, mAudioPlay, playIcon, mWinkImage;
        public TextView mMsgreceivedTime, mImgReceivedTime, mAudioReceivedTime, mAudioDuration;
        protected TextView commentedBy;
        public ProgressBar mAudioProgress, mSentImageProgressBar, mSentAudioProgressBar, audioLoadingProgress;
        public RelativeLayout mDateHeader, wink_message_layout;
        public RateTextCircularProgressBar mWinkProgressBar;
        protected SwipeLayout swipeLayout;
    }

    /**
     * No sections are reported, and both position mapping methods below return 0.
     */
    @Override public Object[] getSections()
    {
        return null;
    }

    private boolean isHTMLContent(String message)
    {
        boolean isHTML = detectHtml.isHtml(message);
        return isHTML;
    }

    /**
     * Pause will pause the current playing audio
     */
    public void pause()
    {
        try
        {
            if (currentComment != null)
            {
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                }
                // Cancelling the timer stops position sampling; the last sampled startTime is
                // saved so the paused row shows where playback stopped, and state 2 makes the next
                // tap on this row resume.
                progressTimer.cancel();
                currentComment.setAudioProgress((int) startTime);
                currentComment.setPlaystate(2);
                notifyDataSetChanged();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    public void releaseMediaPlayer()
    {
        try
        {
            // reset clears the source, release frees the native player, and the new instance gives
            // the next tap an idle player to configure.
            if (mediaPlayer != null)
            {
                // If media player is not null then try to stop it
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * @param vParent  Parent view of ImageView
     * @param mplayer1 Current playing media player
     */
    public void play(final ViewParent vParent, final MediaPlayer mplayer1)
    {

        // Starts playback and makes the tapped row the target of progress updates. vParent is the
        // play button's parent; its own parent is the row layout holding the bar, button and
        // play-time view, whose references go into the shared fields. After start, the comment is
        // marked playing, its max time set to the duration, and a PlayTimer run for that duration
        // in 100 ms ticks.
        try
        {
            if (currentComment != null)
            {
                //All the below code is to set the proper audio time and progress

                if (vParent != null)
                {
                    final RelativeLayout layout = (RelativeLayout) vParent.getParent();

                    audioProgressBar = (ProgressBar) layout.findViewById(R.id.ringtone_progress);

                    playAudioIcon = (ImageView) layout.findViewById(R.id.comment_audio_play);

                    playAudioIcon.setSelected(true);

                    songPlayTime = (TextView) layout.findViewById(R.id.audio_play_time);

                    ProgressBar progress = (ProgressBar) layout.findViewById(R.id.audio_progress);
                    // The loading spinner shown on tap is hidden once playback is about to start.
                    progress.setVisibility(View.GONE);

                }
                mplayer1.start();
                // On completion the bar is filled to the stored max, then 50 ms later state and
                // progress return to 0 and the player is replaced, so the filled bar is drawn once
                // before the row goes back to idle.
                mplayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {

                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        LogUtils.infoMsg("audio progress completion cur: " + startTime + " final : " + finalTime);
                        if (currentComment != null)
                        {
                            try
                            {
                                progressTimer.cancel();
                                currentComment.setAudioProgress(currentComment.getMaxTime());
                                notifyDataSetChanged();
                            }
                            catch ( Exception e )
                            {
                                e.printStackTrace();
                            }
                            new Handler().postDelayed(new Runnable()
                            {

                                @Override public void run()
                                {

                                    currentComment.setAudioProgress(0);
                                    currentComment.setPlaystate(0);
                                    releaseMediaPlayer();
                                    notifyDataSetChanged();
                                }
                            }, 50);
                        }
                    }
                });

                currentComment.setPlaystate(1); //play state so update the playstate to 1

                // Example: a 30-second clip gives finalTime 30000, so the bar's max is 30000 and
                // the timer ticks about 300 times, each copying the current position into the
                // comment and the bar.
                finalTime = mplayer1.getDuration();
                startTime = mplayer1.getCurrentPosition();
                currentComment.setMaxTime((int) finalTime);
                audioProgressBar.setMax((int) finalTime);

                progressTimer = new PlayTimer((long) finalTime, 100);

                progressTimer.start();

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Counter class for audio progress
     */
    private class PlayTimer extends CountDownTimer
    {

        /**
         * Ticks every countDownInterval ms for the clip's length; onFinish does nothing because
         * the end of playback is handled by the player's OnCompletionListener.
         */
        public PlayTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Positions are read only while playing, so a paused player leaves the stored progress
            // untouched.
            if (mediaPlayer != null)
            {
                if (mediaPlayer.isPlaying())
                {
                    startTime = mediaPlayer.getCurrentPosition();

                    currentComment.setAudioProgress((int) startTime);
                    LogUtils.infoMsg("audio progress cur: " + startTime + " final : " + finalTime);
                    audioProgressBar.setProgress((int) startTime);
                }
            }
        }
    }

    /**
     * Picks the URL by type: the media path for "1", the thumbnail path for "5" (also showing the
     * spinner), an empty string otherwise. Volley's ImageLoader may first call onResponse with a
     * null bitmap when the image is not cached, so the spinner stays until a real bitmap arrives;
     * an error only hides it.
     */
    public void setImage(Comment comment, final ViewHolder holder)
    {
        String imagePath = "";
        if (comment.getType().contentEquals("1"))
        {
            imagePath = comment.getMediaPath();
        }
        else if (comment.getType().equalsIgnoreCase("5"))
        {
            imagePath = comment.getThumbnailPath();
            holder.mSentImageProgressBar.setVisibility(View.VISIBLE);
        }

        mActivity.app.getImageLoader().get(imagePath, new ImageLoader.ImageListener()
        {
            @Override
            public void onErrorResponse(VolleyError arg0)
            {
                holder.mSentImageProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean arg1)
            {
                if (container.getBitmap() != null)
                {
                    holder.commentImageFile.setImageBitmap(container.getBitmap());
                    holder.mSentImageProgressBar.setVisibility(View.GONE);
                    holder.commentImageFile.setImageBitmap(container.getBitmap());
                }
            }
        });
    }

    /**
     * Video rows reuse the image sub-layout; the media path goes into the image's tag so the
     * shared videoClickListenr knows which video to open.
     */
    private void displayVideoMessage(Comment comment, ViewHolder holder)
    {
        setVisibleOptions(holder, holder.image_message_layout);

        if (comment.getDescription().length() > 0)
        {
            holder.commenteDesc.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.commenteDesc.setVisibility(View.GONE);
        }

        holder.playIcon.setVisibility(View.GONE);

        holder.commentImageFile.setImageBitmap(null);

        holder.commentImageFile.setTag(new String(comment.getMediaPath()));

        holder.commentImageFile.setOnClickListener(videoClickListenr);

        downloadOrDisplay(comment, holder);
    }

    /**
     * Shared by the thumbnail and play icon of every video row; the path comes from the clicked
     * view's tag, and the alarm's name is passed as the name extra with selectedMode -1.
     */
    View.OnClickListener videoClickListenr = new View.OnClickListener()
    {

        @Override
        public void onClick(final View v)
        {

            final String videpPath = v.getTag().toString();

            if (videpPath != null)
            {
                Intent videoIntent;

                videoIntent = new Intent(mActivity, VideoAndImagePreviewActivity.class);

                videoIntent.putExtra("videoPath", videpPath);
                videoIntent.putExtra("selectedMode", -1);
                videoIntent.putExtra("name", ralberexAlarm.getName());
                mActivity.startActivity(videoIntent);
            }
        }
    };

    /**
     * The local file is named after the comment's creation date plus ".jpeg" in the
     * received-images directory, so a date string "abc" maps to <dir>/abc.jpeg. A missing file is
     * downloaded and shown by WinkMediaDownloadHandler; an existing one is taken from the memory
     * cache or decoded in the background, and a null decode starts a fresh download.
     */
    private void getWinkFromUrl( Comment comment, final ViewHolder holder)
    {

        final String filePath = getImageFilePath(comment.getCreatedDate(), RALBEREX_IMAGE_RECEIVED_DIRECTORY);
        if (!new File(filePath).exists())
        {
            // Hidden until the download handler receives message 1001 and makes it visible.
            holder.mWinkImage.setVisibility(View.GONE);
            downloaderThread = new FileDownloaderThread(mActivity, comment.getMediaPath(),
                    RALBEREX_IMAGE_RECEIVED_DIRECTORY, comment.getCreatedDate() + ".jpeg",
                    new WinkMediaDownloadHandler(comment, filePath, holder));
            downloaderThread.start();
        }
        else
        {
            final ViewHolder tempHolder = holder;
            Bitmap alarmImage = getBitmapFromMemCache(filePath);
            if (alarmImage != null)
            {
                holder.mWinkImage.setImageBitmap(alarmImage);
            }
            else
            {
                loadWink(filePath, holder.mWinkImage, new BitmapWorkerTask.BitmapCallback()
                {

                    @Override
                    public void setBitmap(Bitmap alarmImage)
                    {

                        if (alarmImage == null)
                        {
                            // Disabled until WinkMediaDownloadHandler re-enables it on message
                            // 1001.
                            tempHolder.mWinkImage.setEnabled(false);
                            downloaderThread = new FileDownloaderThread(mActivity, comment.getMediaPath(),
                                    RALBEREX_IMAGE_RECEIVED_DIRECTORY, comment.getCreatedDate() + ".jpeg",
                                    new WinkMediaDownloadHandler(comment, filePath, tempHolder));
                            downloaderThread.start();
                        }
                    }
                });
            }
        }
        // The path is stored as the view's tag after the load has been started.
        holder.mWinkImage.setTag(filePath);
    }

    /**
     * Asks the asset service for the "winks" asset with this id; only the first AssetData returned
     * is downloaded, and an empty or null result leaves the row unchanged.
     */
    private void getWinks(String assetId, final ViewHolder holder, String userId)
    {
            mActivity.app.getAlarmServices().getAssets(userId, "winks", assetId, new RalberexServices.IServiceCallBack()
            {
                @Override
                public void jobDone(byte errorCode, Object object)
                {
                    ArrayList<AssetData> alarmRalberexUsers = (ArrayList<AssetData>) object;
                    if (alarmRalberexUsers != null && alarmRalberexUsers.size() > 0)
                    {
                        downloadwink(alarmRalberexUsers.get(0),holder);
                    }
                }
            });
    }

    /**
     * AssetThreadPool takes a list, so the single asset is wrapped in one; WinkDownloadHandler
     * receives its progress and completion messages for this row's wink image.
     */
    protected void downloadwink(AssetData winksData, ViewHolder holder)
    {
        ArrayList<AssetData> assetDatas = new ArrayList<AssetData>();
        assetDatas.add(winksData);
        new AssetThreadPool(mActivity, assetDatas, "Wink", RalberexConstants.RALBEREX_WINK_DIRECTORY, new WinkDownloadHandler(winksData, holder.mWinkImage));
    }

    /**
     * Starts a background decode only when BitmapUtils.cancelPotentialWork returns true for this
     * URL and view; this variant hands the adapter's LRU cache to the task. If creating or
     * starting the task throws, a transparent placeholder is shown.
     */
    public void loadBitmap(String picUrl, ImageView imageView, BitmapWorkerTask.BitmapCallback callback)
    {
        if (BitmapUtils.cancelPotentialWork(picUrl, imageView))
        {
            try
            {
                BitmapWorkerTask task =
                        new BitmapWorkerTask(bitmapHashMap, imageView, mActivity, 200, callback);
                task.execute(picUrl);
            }
            catch ( Exception e )
            {
                imageView.setImageResource(R.drawable.rectangle_transparent);
            }
        }
    }

    /**
     * Same gating as loadBitmap, but the task is built without the adapter's cache; a failure
     * clears the view's background instead.
     */
    public void loadWink(String picUrl, ImageView imageView, BitmapWorkerTask.BitmapCallback callback)
    {
        if (BitmapUtils.cancelPotentialWork(picUrl, imageView))
        {
            try
            {
                BitmapWorkerTask task = new BitmapWorkerTask(imageView, mActivity, callback, true);
                task.execute(picUrl);
            }
            catch ( Exception e )
            {
                imageView.setBackgroundResource(0);
            }
        }
    }

    /**
     * Scales the wink by screen width: up to 600 px divides by 1.5, up to 800 keeps the size, up
     * to 1200 multiplies by 1.4, wider multiplies by 1.8. Example: a 120×90 wink on a 1080-px-wide
     * screen becomes 168×126, and on 480 px becomes 80×60. The bitmap must be non-null.
     */
    public void setWink(Bitmap winkBitmap,ImageView mWinkImage)
    {
        int height = winkBitmap.getHeight();
        int width = winkBitmap.getWidth();
        int widthPixels = mActivity.getResources().getDisplayMetrics().widthPixels;

        if (widthPixels <= 600)
        {
            height = (int) (height / 1.5);
            width = (int) (width / 1.5);
        }
        else if (widthPixels <= 800)
        {
            height = height;
            width = width;
        }
        else if (widthPixels <= 1200)
        {
            height = (int) (height * 1.4);
            width = (int) (width * 1.4);
        }
        else
        {
            height = (int) (height * 1.8);
            width = (int) (width * 1.8);
        }

        Bitmap resized = Bitmap.createScaledBitmap(winkBitmap, width, height, true);
        mWinkImage.setImageBitmap(resized);
    }

    /**
     * Builds the same row as getPreviousCommentsCountViews but leaves the layout's own text in
     * place.
     */
    private View getPreviousCommentsViews(ViewHolder holder)
    {
        View convertView = inflater.inflate(R.layout.include_view_previous_comments_text, null);
        holder.viewPrevious = (TextView) convertView.findViewById(R.id.viewmore);
        holder.viewPrevious.setOnClickListener(mOnClickListner);
        return convertView;
    }
    /**
     * Count row shown at details position 0. The text uses the last comment's count string, so
     * "12" yields the view-all text with 12; an empty string falls back to the list size. Clicks
     * go to the details fragment's optionsCallback.
     */
    private View getPreviousCommentsCountViews(ViewHolder holder, String count)
    {
        View convertView = inflater.inflate(R.layout.include_view_previous_comments_text, null);
        holder.viewPrevious = (TextView) convertView.findViewById(R.id.viewmore);
        if (count.length() > 0)
        {
            holder.viewPrevious.setText(mActivity.getString(R.string.view_all_previous, count));
        }
        else if (alarmComments != null)
        {
            holder.viewPrevious.setText(mActivity.getString(R.string.view_all_previous, alarmComments.size()));
        }
        holder.viewPrevious.setOnClickListener(mOnClickListner);
        return convertView;
    }
    /**
     * Shows the video thumbnail and opens the preview when the play icon is clicked
     *
     * @param comment
     * @param holder
     */
    public void downloadOrDisplay( Comment comment,
            ViewHolder holder)
    {

        // Hidden first, then setImage shows it again for type "5" until the thumbnail arrives;
        // when the application object is null nothing else is bound.
        holder.mSentImageProgressBar.setVisibility(View.GONE);

        if (mActivity.app != null)
        {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.commentImageFile.setVisibility(View.VISIBLE);
            holder.commentImageFile.setImageBitmap(null);

            setImage(comment,holder);

            // The play icon carries the same path tag as the thumbnail, so both open the same
            // video.
            holder.playIcon.setTag(comment.getMediaPath());
            holder.playIcon.setOnClickListener(videoClickListenr);
        }
    }

    /**
     * Extracts a frame from the comment's own media path in the background, not from the execute
     * arguments; on the UI thread the frame is stored on the comment as PNG bytes and shown, and
     * the spinner hidden. A failed extraction returns null, which clears the image.
     */
    public class LoadVideoThumbnail extends AsyncTask<String, Object, Bitmap>
    {

        private final ViewHolder holder;
        private final Comment comment;

        LoadVideoThumbnail(Comment comment, ViewHolder holder)
        {

            this.comment = comment;
            this.holder = holder;
        }

        @Override
        protected Bitmap doInBackground(String... objectURL)
        {
            Bitmap b = null;
            MediaMetadataRetriever mediaMetadataRetriever = null;
            try
            {
                mediaMetadataRetriever = new MediaMetadataRetriever();
                // The overload taking a header map is used from API 14; older versions take the
                // plain path.
                if (Build.VERSION.SDK_INT >= 14)
                    mediaMetadataRetriever.setDataSource(comment.getMediaPath(), new HashMap<String, String>());
                else
                    mediaMetadataRetriever.setDataSource(comment.getMediaPath());
                b = mediaMetadataRetriever.getFrameAtTime();
            }
            catch ( Exception ex )
            {
                ex.printStackTrace();
            }
            finally
            {
                // Released in finally so the native retriever is freed whether or not a frame was
                // read.
                if (mediaMetadataRetriever != null)
                {
                    try { mediaMetadataRetriever.release(); } catch (Exception e) { e.printStackTrace(); }
                }
            }

            return b;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            if (bitmap != null)
            {
                ByteArrayOutputStream fos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value has no effect on the stored bytes.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                byte[] bitmapdata = fos.toByteArray();
                comment.setVideoImageBitmap(bitmapdata);
            }
            holder.mSentImageProgressBar.setVisibility(View.INVISIBLE);
            holder.commentImageFile.setImageBitmap(bitmap);

        }
    }

    /**
     * Hides the image, audio and wink sub-layouts and shows the requested one; the text message
     * layout is never hidden here, so the description is shown or hidden separately through
     * commenteDesc.
     */
    private void setVisibleOptions(ViewHolder holder, RelativeLayout mMessageLayout)
    {
        holder.image_message_layout.setVisibility(View.GONE);
        holder.audio_message_layout.setVisibility(View.GONE);
        holder.wink_message_layout.setVisibility(View.GONE);
        mMessageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This method return the file name for a directory
     *
     * @param folder    - created date of current comment
     * @param directory - receive / sent
     * @return - the file path
     */
    private String getImageFilePath(String folder, File directory)
    {
        // Plain concatenation of the directory's string form, a separator, the name and ".jpeg".
        return directory + File.separator + folder + ".jpeg";
    }

    /**
     * This method return the file name for a directory
     *
     * @param folder    - created date of current comment
     * @param directory - receive / sent
     * @return - the file path
     */
    private String getVideoFilePath(String folder, File directory)
    {
        // Same scheme as getImageFilePath with ".mp4".
        return directory + File.separator + folder + ".mp4";
    }

    /**
     * This method return the file name for a directory
     *
     * @param folder    - created date of current comment
     * @param directory - receive / sent
     * @return - the file path
     */
    private String getAudioFilePath(String folder, File directory)
    {
        // Same scheme as getImageFilePath with ".mp3".
        return directory + File.separator + folder + ".mp3";

    }

    @Override public int getPositionForSection(int arg0)
    {
        return 0;
    }

    @Override public int getSectionForPosition(int arg0)
    {
        return 0;
    }

    /**
     * Forwards the clicked view's id to the details fragment; it is attached to the count row and
     * the header actions, both built only in details mode.
     */
    private View.OnClickListener mOnClickListner = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            LogUtils.infoMsg("option click");
            detailsFragment.optionsCallback(v.getId());
        }
    };

    /**
     * Comments mode returns an empty View as header. Details mode inflates the action header:
     * comment and edit always respond, while share and invite are dimmed to 0.2 alpha and lose
     * their listener when the alarm is no longer valid, or when it is secret and the signed-in
     * user is not its creator.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getHeaderView(int position, View view, ViewGroup parent)
    {
        View convertView = null;
        if (isCommentsFragment)
        {
            convertView = new View(mActivity);
        }
        else
        {
            convertView = inflater.inflate(R.layout.include_social_detail_sticky_header, null);
            TextView comment = (TextView) convertView.findViewById(R.id.comment);
            TextView invite = (TextView) convertView.findViewById(R.id.invite);
            TextView share = (TextView) convertView.findViewById(R.id.share);
            TextView editDesc = (TextView) convertView.findViewById(R.id.edit_alarm);
            RalberexUser mAlarmSender = null;
            String userId = SharedPreferencesUtils.readString(mActivity, "userId", "");

            // The creator is the last group member marked "yes"; if none is, mAlarmSender stays
            // null and the secret check does not disable share or invite.
            for (int i = 0; i < ralberexAlarm.getGroupUsersList().size(); i++)
            {
                RalberexUser ralberexUser = ralberexAlarm.getGroupUsersList().get(i);
                if (ralberexUser.isCreator().equalsIgnoreCase("yes"))
                    mAlarmSender = ralberexUser;
            }

            comment.setOnClickListener(mOnClickListner);
            editDesc.setOnClickListener(mOnClickListner);

            if (RalberexAlarmUtils.checkValidAlarm(ralberexAlarm.getNextAlarmDate()))
            {
                editDesc.setOnClickListener(mOnClickListner);
                editDesc.setAlpha(1f);
                if (ralberexAlarm.getPrivacy().equalsIgnoreCase("secret")&& mAlarmSender != null
                        &&  !userId.equalsIgnoreCase(mAlarmSender.getId()))
                {
                    share.setOnClickListener(null);
                    share.setAlpha(0.2f);
                    invite.setOnClickListener(null);
                    invite.setAlpha(0.2f);
                }
                else
                {
                    share.setOnClickListener(mOnClickListner);
                    share.setAlpha(1f);
                    invite.setOnClickListener(mOnClickListner);
                    invite.setAlpha(1f);
                }
            }
            else
            {
                share.setOnClickListener(null);
                share.setAlpha(0.2f);
                invite.setOnClickListener(null);
                invite.setAlpha(0.2f);
            }
        }

        return convertView;
    }

    /**
     * Every row reports header id 0, so the whole list shares one sticky header.
     */
    @Override
    public long getHeaderId(int position)
    {
        return 0;
    }

    /**
     * Callback that receives the id of a clicked option view.
     */
    public interface optionClick
    {

        void optionsCallback(int view);
    }

    /**
     * Handles completion of a wink downloaded by URL: message 1001 re-enables and shows the image
     * and decodes the saved file into it; other messages are ignored.
     */
    public class WinkMediaDownloadHandler extends Handler
    {

        private RateTextCircularProgressBar mProgressBar;
        private ImageView mImageView;
        private String filePath;

        @SuppressLint("HandlerLeak")
        public WinkMediaDownloadHandler(Comment comment, String Path, ViewHolder holder)
        {
            filePath = Path;
            mImageView = holder.mWinkImage;
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch ( msg.what )
            {
                case 1001:
                    mImageView.setEnabled(true);
                    mImageView.setVisibility(View.VISIBLE);
                    loadWink(filePath, mImageView,null);
                    break;


            }
        }
    }
    /**
     * Follows an AssetThreadPool download: the image stays invisible until message 1001, then the
     * Wink table row for the asset is read and drawn through setWink; message 1002 carries
     * progress in arg1.
     */
    public class WinkDownloadHandler extends Handler
    {

        private RateTextCircularProgressBar mImageProgressBar;
        private ImageView mImageView;
        private AssetData assetData;

        @SuppressLint("HandlerLeak")
        public WinkDownloadHandler(AssetData comment, ImageView chatImageFile)
        {
            super();
            assetData = comment;
            mImageView = chatImageFile;
                if (mImageProgressBar != null)
                    mImageProgressBar.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch ( msg.what )
            {
                case 1001:
                    if (mImageProgressBar != null)
                        mImageProgressBar.setVisibility(View.INVISIBLE);
                    mImageView.setVisibility(View.VISIBLE);

                    // Apostrophes are doubled here as in showCommentView, so the id stays inside
                    // the SQL string literal.
                    String query = "select * from Wink where AssetId ='"+String.valueOf(assetData.getId()).replace("'", "''")+"'";
                    mActivity.dbAdapter.getData(query,
                            new DatabaseAdapter.OperationComplete()
                            {
                                @Override
                                public void taskComplete(ArrayList<HashMap<String, String>> data, byte status)
                                {
                                    // Only the first matching row is used, and its file is decoded
                                    // again from disk before scaling.
                                    if(data != null)
                                    {
                                        Wink wink = new Wink();
                                        wink.setFilePath(data.get(0).get("winkFilePath"));
                                        wink.setWinkId(Integer.parseInt(data.get(0).get("AssetId")));
                                        wink.setWinkBitmap(BitmapFactory.decodeFile(
                                                data.get(0).get("winkFilePath")));
                                        wink.setFileUrl(data.get(0).get("winkFileUrl"));
                                        setWink(wink.getWinkBitmap(),mImageView);
                                    }
                                }
                            });
                    break;

                case 1002:
                    int currentProgress = msg.arg1;
                    if (mImageProgressBar != null)
                        mImageProgressBar.setProgress(currentProgress);
                    break;
            }
        }
    }

}
