/*
 * Plays short interface sounds from one shared SoundPool. Call init once with a context to load
 * the sounds and read the volume; until then playSound does nothing, because the pool is null.
 */
package com.ralberex.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ralberex.R;

import java.util.HashMap;

public class SoundEffects {
	
	/**
	 * Keys into soundPoolMap; the value stored under each key is the sample id returned by
	 * SoundPool.load.
	 */
	public static final int ALARM_ON_OFF = 1, NUMBER_SCROLL = 2;
	private static final String TAG = SoundEffects.class.toString();
	private static final SoundEffects INSTANCE = new SoundEffects();

	private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;
    private Context context;
    private int volume;
    private int priority = 1;
    private int no_loop = 0;
    private float normal_playback_rate = 1f;
    
    private SoundEffects() {}
    
    public static SoundEffects getInstance() {
    	return INSTANCE;
    }
    
    public void init (Context context) {
    	this.context = context;
    	
    	// Initialize SoundPool
    	soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
    	soundPoolMap = new HashMap<Integer, Integer>();
    	soundPoolMap.put(ALARM_ON_OFF, soundPool.load(context, R.raw.alarm_on_off, 1));
    	soundPoolMap.put(NUMBER_SCROLL, soundPool.load(context, R.raw.number_scroll, 1));
    	
    	AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	// The system stream volume is read only once here, so later volume changes take effect
    	// only after init is called again.
    	volume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM); 
    }

    /** 
     * Method - playSound 
     * Takes the pre defined parameter like priority, playback_rate etc
     *  and plays the selected sound.
     * @param soundId id of the sound in the sound pool
     */

	public void playSound(int soundId) {
		
		try {
			if (soundPool!=null) {
				// The id is passed straight to SoundPool as a sample id, plays once at normal
				// speed, and any exception is only printed.
				soundPool.play(soundId, volume, volume, priority, no_loop, normal_playback_rate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}

}
