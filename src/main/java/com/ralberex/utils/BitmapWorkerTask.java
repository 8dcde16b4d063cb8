/*
 * Decodes an image file path off the UI thread with AsyncTask and shows the result in an ImageView
 * that is held weakly. In normal mode the bitmap is decoded at a sampled size based on
 * chat_image_height and mSize, and it is stored in the LruCache under its path when a cache was
 * given. In wink mode the full file is decoded and then scaled down on narrow screens before it is
 * shown. The callback receives the bitmap, or null if decoding failed, and in that case the file
 * at the path is deleted.
 */
package com.ralberex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.ralberex.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
	/**
	 * A weak reference so a pending task does not keep a discarded view alive; a null get() simply
	 * skips the display.
	 */
	private final WeakReference<ImageView> imageViewReference;
    /**
     * Stores the decoded path so onPostExecute can delete the file when decoding fails.
     */
    public String data = "";
    private int mSize = -1;
    private Resources mResources = null;
    private BitmapCallback bitmapCallback = null;
    private LruCache<String, Bitmap> mMemoryCache = null;

    /**
     * Only this constructor sets a cache, and it shows a placeholder drawable until the bitmap
     * arrives.
     */
    public BitmapWorkerTask(LruCache<String, Bitmap> bitmapHashMap, ImageView imageView, Context context, int size, BitmapCallback bitmapCallback) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        mContext = context;
        mMemoryCache = bitmapHashMap;
        imageView.setImageResource(R.drawable.rectangle_transparent_black);
        mResources = context.getResources();
        this.bitmapCallback = bitmapCallback;
        mSize = size;
    }

    public BitmapWorkerTask(ImageView imageView, Context context, int size, BitmapCallback bitmapCallback) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        mContext = context;
        mResources = context.getResources();
        this.bitmapCallback = bitmapCallback;
        mSize = size;
    }
// For Wink
    public BitmapWorkerTask(ImageView winkImageView, Context context, BitmapCallback bitmapCallback, boolean isForWink) {
        // The wink constructor leaves mSize at -1, because the wink path decodes the file at full
        // size and never reads it.
        imageViewReference = new WeakReference<ImageView>(winkImageView);
        mContext = context;
        this.bitmapCallback = bitmapCallback;
        isForwink = isForWink;
        mResources = context.getResources();
    }


    private Context mContext=null;

	// Decode image in background.
	@Override
	protected Bitmap doInBackground(String... params) {
		data = params[0];
        int imageHeight = (int) mResources.getDimension(R.dimen.chat_image_height);

		Bitmap bitmap = null;
		if(isForwink){
			 bitmap=BitmapFactory.decodeFile(data);
		}else{
            bitmap = BitmapUtils.decodeSampledBitmapFromResource(data,(int)imageHeight, mSize);

		}
        // Caches only successful decodes, and only when the first constructor supplied a cache.
        if( bitmap !=null && mMemoryCache != null){
            addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
        }
		return bitmap;
	}

	/**
	 * Multiplies the value by the display density, so 10 at density 2.0 gives 20.
	 */
	public float convertPixelsToDp(float px,Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px * metrics.density;
		return dp;
	}

	// Once complete, see if ImageView is still around and set bitmap.
	@Override
	protected void onPostExecute(Bitmap bitmap) {
        // The reference is set in every constructor, so this else branch runs when decoding
        // returned null.
        if (imageViewReference != null && bitmap != null) {
        	
            ImageView imageView = imageViewReference.get();
            if (imageView != null) {	            	
            	if(isForwink){
            		int height = bitmap.getHeight();
            		int width = bitmap.getWidth();
            		int widthPixels =	mContext.getResources().getDisplayMetrics().widthPixels;
            		// scale the wink down on narrower screens
                    if (widthPixels <= 600) {
	                    // Halves the size at 600 px screen width or less (400x300 becomes 200x150)
	                    // and divides it by 1.5 up to 800 px (400x300 becomes 266x200).
	                    height = (height/2);
	            		width = (width/2);
                    } else  if (widthPixels <= 800) {
	                    height = (int) (height/1.5);
	            		width = (int) (width/1.5);
                    }
            		Bitmap winkBitmap = Bitmap.createScaledBitmap(bitmap,width ,height, true);
            		imageView.setImageBitmap(winkBitmap);
            	}else{
            		imageView.setImageBitmap(bitmap);
            	}
                // Made visible after the bitmap is set, in case the caller hid the view while
                // loading.
                imageView.setVisibility(View.VISIBLE);
            }
            
            if (bitmapCallback != null) {
                // The callback gets the unscaled decoded bitmap, even in wink mode.
                bitmapCallback.setBitmap(bitmap);
            }
        } else {
            if (bitmapCallback != null) {
                bitmapCallback.setBitmap(null);
            }
            // A file that cannot be decoded is removed from disk.
            File ringtoneFile = new File(data);
            ringtoneFile.delete();
        }
	} 
	  
	/**
	 * Only the first bitmap stored for a key is kept; later ones do not replace it.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }
	  
	public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }


//    For Wink
private boolean isForwink=false ;



    /**
     * Receives the loaded bitmap, or null when decoding failed.
     */
    public interface BitmapCallback {
        public void setBitmap(Bitmap bitmap);
    }
}
