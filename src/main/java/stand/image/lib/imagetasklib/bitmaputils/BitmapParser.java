/*
 * Loads a bitmap from an image URI, which comes either from the activity's launching intent or
 * from the caller. Both entry points store the activity, URI and id in fields, then create
 * BitmapWorkerTask and block on its result. Exceptions thrown inside doInBackground give a null
 * bitmap with no toast, while exceptions reaching the public methods show a toast and also return
 * null.
 */
package stand.image.lib.imagetasklib.bitmaputils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.talsalin.lordshivaclocklwp.R;

public class BitmapParser {
    Activity mActivity;

    private Uri imageUri;
    private String imageUrl;
    public int source_id;

    public Bitmap getImageBitmapParser(Activity activity) {
        mActivity = activity;
        Bundle extra = mActivity.getIntent().getExtras();
        imageUri = mActivity.getIntent().getData();

        try {
            // Reads the "e1" extra; an intent with no extras at all ends in the toast below.
            source_id = extra.getInt("e1");
            return loadImage();
        } catch (Exception e) {
            Toaster.make(mActivity, R.string.error_img_not_found);
            return null;
        }
    }

    public Bitmap getImageBitmapParserSameAct(int image_id, Uri image_uri, Activity activity) {
        mActivity = activity;
        source_id = image_id;
        imageUri = image_uri;
        try {
            return loadImage();
        } catch (Exception e) {
            Toaster.make(mActivity, R.string.error_img_not_found);
            return null;
        }
    }

    private Bitmap loadImage() throws Exception {
        // get() waits on the calling thread until doInBackground finishes, so callers do not
        // return until loading ends. An interrupt or an execution failure is thrown to the
        // callers' catch blocks.
        return new BitmapWorkerTask().execute().get();
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        DisplayMetrics metrics;
        BitmapLoader bitmapLoader;

        public BitmapWorkerTask() {
            super();
            bitmapLoader = new BitmapLoader();
            metrics = mActivity.getResources().getDisplayMetrics();
            // Runs on the thread that creates the task, before any background work, and writes the
            // outer imageUrl field that doInBackground later reads.
            imageUrl = UriToUrl.get(mActivity, imageUri);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bmp = null;
            try {
                final int[] screenSize = {metrics.widthPixels, metrics.heightPixels};
                // Screen width and height are passed as a two-element array, width first.
                bmp = bitmapLoader.load(mActivity, screenSize, imageUrl);
            } catch (Exception e) {
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
        }
    }
}
