/*
 * Keeps the picker screens' thumbnails by asset name, decoding each one off the UI thread with an
 * AsyncTask and then showing it in the given ImageView.
 */
package com.talsalin.lordshivaclocklwp.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.talsalin.lordshivaclocklwp.ImageAES;

import java.util.HashMap;

/**
 * The picker screens' thumbnails, loaded from the assets off the UI thread and kept by name.
 */
public class ThumbnailCache {

    /**
     * Reads happen in onBindViewHolder and writes in onPostExecute, both on the UI thread.
     */
    private final HashMap<String, Bitmap> thumbnails = new HashMap<>();

    public Bitmap get(String name) {
        return thumbnails.get(name);
    }

    public void ImageSetTask(final ImageView imageView, final String name) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    return ImageAES.GCMDataE.loadImage(name);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // When the load fails, null is stored; get then returns null as for a missing
                // name, so a later bind starts another load.
                thumbnails.put(name, bitmap);
                imageView.setImageBitmap(bitmap);
            }
        }.execute();
    }
}
