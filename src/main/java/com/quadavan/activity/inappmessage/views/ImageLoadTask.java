package com.quadavan.activity.inappmessage.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.quadavan.utils.BKUtilLogger;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads an image from a URL (file:// for the SDK's bundles) in the background and shows it in an ImageView.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private String fileUrl;
    private WeakReference<ImageView> imageViewRef;

    public ImageLoadTask(String fileUrl, ImageView imageView) {
        this.fileUrl = fileUrl;
        this.imageViewRef = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            URLConnection conn = new URL(fileUrl).openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            BKUtilLogger.showErrorLog("bk_test", " image load exception=" + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewRef.get();
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
