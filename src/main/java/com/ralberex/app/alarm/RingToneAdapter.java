/*
 * Backs a list of ringtone rows in which each row's icon starts or pauses a preview played by one
 * shared MediaPlayer. A click handler set in getView records the current and previous ringtone,
 * releases the player when a different row is chosen, loads the file and calls play. play looks up
 * the row's progress bar, icon and time label through the clicked view's parents. While the player
 * runs, UpdateSongTime reposts itself every 100 ms to copy the position into the ringtone and
 * those views. pause, play and completion change the ringtone's play state and call
 * notifyDataSetChanged, so getView redraws each row from its ringtone.
 */
package com.ralberex.app.alarm;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.BaseFragmentActivity;
import com.ralberex.R;
import com.ralberex.app.chat.ChatAdapter;
import com.ralberex.model.pojo.Ringtone;
import com.ralberex.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * List adapter for the ringtones, with play/pause
 * preview and a progress bar for each row.
 */
public class RingToneAdapter extends BaseAdapter{
    /**
     * setRingtoneList replaces this reference with the caller's list rather than copying it.
     */
    private 	ArrayList<Ringtone> 		ringtoneList 			= new ArrayList<Ringtone>();
    private 	BaseFragmentActivity 		mActivity 				= null;
    private 	int                 		previousPosition 		= -1;
    /**
     * One player serves every row; releaseMediaPlayer and releaseResource replace a released
     * player with a fresh one, so a later click can still set a data source.
     */
    private 	MediaPlayer         		mediaPlayer             = null;
    private     ProgressBar					progressBar				= null;
    /**
     * Last player position in milliseconds; getView shows it on every row in state 1 or 2, so all
     * such rows show the same time.
     */
    private     double 						startTime 				= 0;
    /**
     * Player duration read when play starts; copied into the ringtone's max time so the row's
     * progress bar spans the whole file.
     */
    private     double 						finalTime 				= 0; 
    private 	Ringtone 					previousRingtone 		= null;
    /**
     * The row clicked last; previousRingtone holds the one before that click, and equals between
     * them decides between toggling one row and switching rows.
     */
    private 	Ringtone 					currentRingtone 		= null;
    /**
     * Runs UpdateSongTime on the looper of the thread that built the adapter.
     */
    private 	Handler 					myHandler        		= new Handler();
	
    public RingToneAdapter(BaseFragmentActivity mActivity) {
    	this.mActivity = mActivity;
    	mediaPlayer = new MediaPlayer();
    }

    public void setRingtoneList(ArrayList<Ringtone> list) {
    	ringtoneList = list;
    	notifyDataSetChanged();
    }
        
    @Override
    public int getCount() {
        return ringtoneList.size();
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
     * Child views of one row, kept as the row's tag so a recycled row needs no findViewById.
     */
    class ViewHolder {
    	public ImageView 	imageView;
    	public TextView 	text;
    	public TextView 	duration;
    	public ProgressBar 	progressBar;
    }

	/**
	 * Reposts itself only while the player is playing, so the loop ends on its own after pause,
	 * stop or release. At 2500 ms it sets progress 2500 and the label "00 : 02  ".
	 */
	private Runnable UpdateSongTime = new Runnable() {
		@Override
	
		public void run() {
		    try{
		        if(mediaPlayer != null && mediaPlayer.isPlaying()){
		    		startTime = mediaPlayer.getCurrentPosition();
		    		currentRingtone.setAudioProgress((int)startTime);
		            // Posted before the views are touched, so an exception from the view updates
		            // below does not end the loop.
		            myHandler.postDelayed(this, 100);
		            songPlayTime.setText(getUpdatedTime((long)startTime));
		            audioProgressBar.setProgress((int)startTime);
		        }
		    }
		    catch(Exception e){
		    	e.printStackTrace();
		    }
		}
	};

	/**
	 * Views of the row that is playing, set by play when it gets a parent; resumeMedia passes null
	 * and keeps the earlier ones.
	 */
	protected ProgressBar 	audioProgressBar 	= null;
	private TextView 		songPlayTime 		= null;
	protected ImageView 	playAudioIcon 		= null;
    
    @Override
    public View getView(final int position, View v, ViewGroup arg2) {
    	final View rowView;
    	  	 
    	ViewHolder viewHolder;
    	
    	if (v == null) {
    		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		rowView = inflater.inflate(R.layout.customlist_ringtone, null);
    		
    		viewHolder = new ViewHolder();
    		
    		viewHolder.imageView = (ImageView) rowView.findViewById(R.id.list_image);
    		viewHolder.text = (TextView) rowView.findViewById(R.id.ringtone_type);
    		viewHolder.duration = (TextView) rowView.findViewById(R.id.duration);
    		
    		viewHolder.progressBar = (ProgressBar) rowView.findViewById(R.id.ringtone_progress);
    		rowView.setTag(viewHolder);
    	}
    	else {
    		rowView = v;
    		viewHolder = (ViewHolder) v.getTag();
    	}
    	
    	final Ringtone ringtone = ringtoneList.get(position);
    	
    	viewHolder.text.setText(ringtone.getCategory());
    	// Max time is the player duration once play ran for this ringtone, and 0 after a switch or
    	// reset.
    	viewHolder.progressBar.setMax(ringtone.getMaxTime());
    	
    	
    	String songDuration = "";
    	
    	// Reads the file's metadata on every bind; a null callback means errors are only logged.
    	songDuration = ""+getUpdatedTime(getAudioDuration(ringtone.getFilePath(), null));
    	
    	// State 1 is set by play, 2 by pause and 0 after completion or switching; only state 1
    	// marks the icon selected.
    	if(ringtone.getPlayState() == 1){
    		viewHolder.imageView.setSelected(true);
    		viewHolder.progressBar.setProgress(ringtone.getAudioProgress());
    		try{
    			viewHolder.duration.setText(getUpdatedTime((long)startTime));
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
    	}else if(ringtone.getPlayState() == 2){
    		viewHolder.imageView.setSelected(false);
    		viewHolder.progressBar.setProgress(ringtone.getAudioProgress());
    		try{
    			viewHolder.duration.setText(getUpdatedTime((long)startTime));
    		}catch(Exception ex){
    			ex.printStackTrace();
    		}
    	}else if(ringtone.getPlayState() == 0){
    		viewHolder.imageView.setSelected(false);
    		viewHolder.progressBar.setProgress(ringtone.getAudioProgress());
    		viewHolder.duration.setText(songDuration);
    	}
    	
    	// Runs after the state branches, so the label ends up with the duration stored in the
    	// ringtone.
    	long duration = ringtone.getDuration();
    	viewHolder.duration.setText(getUpdatedTime(duration));
    	viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				LogUtils.infoMsg("Icon pressed ");
				previousRingtone = currentRingtone;
				currentRingtone = ringtoneList.get(position);
				
				if(currentRingtone != null){
					// Same row again: a playing row is paused, any other state reloads the file
					// and plays; each load failure is only printed and play is still called.
					if(currentRingtone.equals(previousRingtone)){
						if(currentRingtone.getPlayState() == 1){
							pause();
						}else{
							try {
								mediaPlayer.setDataSource(ringtone.getFilePath());
							} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
								e.printStackTrace();
							}
							try {
								mediaPlayer.prepare();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							play(v.getParent());
						}
					}else{
						// Switching rows: the old player is released and a new one created first,
						// so setDataSource works on a player in its idle state.
						releaseMediaPlayer();
						if(previousRingtone != null){
							// Resets the previous row's model so it redraws as stopped with an
							// empty bar.
							previousRingtone.setPlayState(0);
							previousRingtone.setAudioProgress(0);
							previousRingtone.setMaxTime(0);
							notifyDataSetChanged();
						}
						if(currentRingtone.getPlayState() == 1){
							pause();
						}else{
							currentRingtone.setMaxTime(0);
							currentRingtone.setAudioProgress(0);
							notifyDataSetChanged();
							
							try {
								mediaPlayer.setDataSource(ringtone.getFilePath());
							} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
								e.printStackTrace();
							}
							try {
								mediaPlayer.prepare();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// v.getParent() is the icon's parent; play goes one level higher to
							// the RelativeLayout that holds the row views.
							play(v.getParent());
						}
					}
				}
				
			}
		});
    	
    	return rowView;
    }
    
    /**
     * Whole minutes, then seconds left over, two digits each. Example: 125000 ms gives 2 minutes
     * and 125 - 120 = 5 seconds, so "02 : 05  ".
     */
    private String getUpdatedTime(long milliSeconds){
    	String time = String.format("%1$02d : %2$02d  ", 
				   TimeUnit.MILLISECONDS.toMinutes(milliSeconds),
				   TimeUnit.MILLISECONDS.toSeconds(milliSeconds) -
				   TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds))
				);
    	return time;
    }
    
    /**
     * Returns the metadata duration in milliseconds, or 0 when the key is missing or any step
     * throws; a non-null callback gets true on error and false otherwise.
     */
    private long getAudioDuration(String filePath, ChatAdapter.AudioCallback audioCallback){
    	long dur = 0;
		
    	try{
    		LogUtils.infoMsg("File Path"+filePath);
    		MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
	        metaRetriever.setDataSource(filePath);
	        String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
	        
	        LogUtils.infoMsg("time"+duration);
	        if(duration != null)
	        	dur = Long.parseLong(duration);
	        else
	        	dur = 0;
	        metaRetriever.release();
	        if(audioCallback != null)
	        audioCallback.isErrorFile(false);
    	}catch(Exception ex){
    		LogUtils.verboseMsg("Audio Exception"+ex.getMessage());
    		if(audioCallback != null)
    			audioCallback.isErrorFile(true);
    	}
    	return dur;
    }
    
    /**
     * Stores the progress and state 2 even when the player was not playing; the update loop stops
     * because isPlaying turns false.
     */
    public void pause(){
		try {
			if(currentRingtone != null){
				if(mediaPlayer != null && mediaPlayer.isPlaying())
				mediaPlayer.pause();
				currentRingtone.setAudioProgress((int)startTime);
				currentRingtone.setPlayState(2);
				notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Expects a prepared player; any exception is printed and the state and max time are then left
     * unchanged.
     */
    public void play(ViewParent v) {
		try {
			if(currentRingtone != null){
				
				if(v != null) {
					final RelativeLayout layout = (RelativeLayout) v.getParent();
					audioProgressBar 	= (ProgressBar) layout.findViewById(R.id.ringtone_progress);
					playAudioIcon 		= (ImageView) layout.findViewById(R.id.list_image);
					playAudioIcon.setSelected(true);
					songPlayTime = (TextView) layout.findViewById(R.id.duration);
				}
				mediaPlayer.start();
				
				// On completion the bar is first filled to max, and 50 ms later the ringtone is
				// reset to state 0 and the player released.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						if(currentRingtone != null){
							try{
								currentRingtone.setAudioProgress(currentRingtone.getMaxTime());
								notifyDataSetChanged();
							}catch(Exception e){
								e.printStackTrace();
							}
							
							Handler handler=  new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									currentRingtone.setAudioProgress(0);
									currentRingtone.setPlayState(0);
									releaseMediaPlayer();
									notifyDataSetChanged();
								}
							}, 50);
						}				
					}
				});
				
				// State and max are set after start; posting UpdateSongTime starts the 100 ms
				// refresh loop.
				currentRingtone.setPlayState(1);
				finalTime 	= mediaPlayer.getDuration();
				startTime 	= mediaPlayer.getCurrentPosition();
				currentRingtone.setMaxTime((int)finalTime);
				myHandler.postDelayed(UpdateSongTime, 100);
				notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Releases the player and redraws every row from its model.
     */
    public void resetViews(){
  	   if(progressBar != null)
  		   progressBar.setProgress(0);
  	   releaseMediaPlayer();
  	   notifyDataSetChanged();
     }
    
    public void pauseMedia(){
        pause();
    }
    
    /**
     * Restarts the current player with the row views found at the last click.
     */
    public void resumeMedia(){
    	play(null);
    }
    
    
    /**
     * Cancels pending refreshes; the player is only released and replaced when it is playing.
     */
    public void releaseResource() {
		try {
			if(myHandler != null)
				myHandler.removeCallbacks(UpdateSongTime);
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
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
     * Unlike releaseResource, this releases and replaces the player whatever its state, and leaves
     * posted refreshes to end on their own.
     */
    public void releaseMediaPlayer() {
		try {
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				previousPosition = -1;
				mediaPlayer = new MediaPlayer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
