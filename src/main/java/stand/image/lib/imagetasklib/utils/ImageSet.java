/*
 * Saves, shares or sets as wallpaper one bitmap, doing the work in a background task behind a
 * non-cancelable progress dialog. imageSetTask stores the bitmap and a task code in fields. The
 * wallpaper code first asks for confirmation, while the other codes start ImageSetAsyncTask at
 * once. The task dispatches on the code to saveImage, shareImage or setWallpaperImage, each of
 * which returns "true" or "false" as a string and catches its own errors. loadBitmapFromView is a
 * separate helper that draws a view into a new bitmap.
 */
package stand.image.lib.imagetasklib.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;

import com.talsalin.lordshivaclocklwp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import stand.image.lib.imagetasklib.bitmaputils.Toaster;

public class ImageSet {
    private Activity activity;
    private Bitmap bitImage;
    private View viewDialog;
    private ProgressDialog pDialog;
    private Animation aniFadeIn, aniFadeOut;


    /**
     * Task codes for imageSetTask, matched in doInBackground. A code matching none of them runs a
     * task that only shows and closes the progress dialog.
     */
    public static final String SAVE_IMG_TASK = "1";
    public static final String SHARE_IMG_TASK = "2";
    public static final String SET_WALLPAPER_IMG_TASK = "3";

    private String appFolderName = "";
    private String strOpt = "";
    private String strShareImageName = "";
    private String strShareText = "";

    public ImageSet(Activity parActivity, String parFolName, String parShareText) {
        activity = parActivity;
        appFolderName = parFolName;
        strShareText = parShareText;
        // The folder name also names the shared file, so every share writes to the same cache
        // file.
        strShareImageName = appFolderName;
    }

    /**
     * A view not yet laid out has width or height 0, for which createBitmap throws; the exception
     * is caught and null is returned.
     */
    public static Bitmap loadBitmapFromView(View parImgView) {
        Bitmap bitImage = null;
        try {
            bitImage = Bitmap.createBitmap(parImgView.getWidth(), parImgView.getHeight(), Bitmap.Config.ARGB_8888);
            parImgView.draw(new Canvas(bitImage));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitImage;
    }

    /**
     * A null option throws on equalsIgnoreCase and ends in the generic error toast. The fields set
     * here are read later by the background task, so a second call before that task runs replaces
     * the bitmap it uses.
     */
    public void imageSetTask(Bitmap parBitImage, String parStrOpt) {
        try {
            bitImage = parBitImage;
            strOpt = parStrOpt;
            if (bitImage == null) {
                Toaster.make(activity, R.string.error_img_not_found);
            } else {
                if (strOpt.equalsIgnoreCase(SET_WALLPAPER_IMG_TASK)) {
                    dlgSetWallpaperImageConfirm();
                } else {
                    new ImageSetAsyncTask().execute(strOpt);
                }
            }
        } catch (Exception e) {
            Toaster.make(activity, R.string.error_went_wrong);
        }
    }

    private String saveImage(Bitmap parImgBitmap) {

        String blnRes = "false";
        if (parImgBitmap != null) {
            try {
                File folder = null;
                // Both branches build the same path, so the storage state does not change where
                // the file goes.
                if (Environment.getExternalStorageState().contains(Environment.MEDIA_MOUNTED)) {
                    folder = new File(Environment.getExternalStorageDirectory() + "/" + appFolderName);
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + "/" + appFolderName);
                }

                boolean success = true;
                // success stays true when the folder already exists. A failed mkdirs skips
                // writing, and the method returns "false".
                if (!folder.exists()) {
                    success = folder.mkdirs();
                }

                if (success) {
                    Long tsLong = Calendar.getInstance().getTimeInMillis();
                    // The name takes the form Image_<milliseconds>.png, which separates saves made
                    // at different milliseconds.
                    String strFileNameAndTime = "Image_" + tsLong + ".png";
                    final File imagePath = new File(folder.getAbsolutePath() + File.separator + strFileNameAndTime);
                    imagePath.createNewFile();
                    // The whole PNG is encoded into memory before the file is written, so a large
                    // bitmap can raise the OutOfMemoryError caught below.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    parImgBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    try (FileOutputStream fos = new FileOutputStream(imagePath)) {
                        fos.write(bos.toByteArray());
                    }

                    ContentValues image = new ContentValues();
                    image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    image.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                    image.put(MediaStore.Images.ImageColumns.DATA, imagePath.getAbsolutePath());
                    // Records the file path in the media store. If this insert throws, the file is
                    // already written, yet the method still returns "false".
                    activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                    blnRes = "true";
                }
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                // saveImage runs inside doInBackground, so the toast is posted to the UI thread
                // through runThreadToast.
                runThreadToast(R.string.error_space);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return blnRes;

    }

    private String shareImage(Bitmap parImgBitmap) {
        String blnRes = "false";
        if (parImgBitmap != null) {
            try {
                // Each share overwrites the same <folder name>.png in the app's external cache
                // directory.
                File cachePath = new File(activity.getExternalCacheDir(), strShareImageName + ".png");
                try (FileOutputStream fos = new FileOutputStream(cachePath)) {
                    parImgBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, strShareText);
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + cachePath));
                activity.startActivity(Intent.createChooser(share, "Share photo"));
                blnRes = "true";

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return blnRes;
    }

    /**
     * Only IOException is caught here; any other exception reaches doInBackground's catch, which
     * also reports "false".
     */
    private String setWallpaperImage(Bitmap myBitmap) {
        String blnRes = "false";
        if (myBitmap != null) {
            try {
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(activity);
                myWallpaperManager.setBitmap(myBitmap);
                blnRes = "true";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return blnRes;
    }

    /**
     * Cancel, the back key or a touch outside closes the dialog without starting the task; only
     * Yes runs it.
     */
    private void dlgSetWallpaperImageConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Do you want to set this image as a wallpaper?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new ImageSetAsyncTask().execute(SET_WALLPAPER_IMG_TASK);
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posts Toaster.make to the UI thread, so code running on the background thread can show a
     * toast.
     */
    private void runThreadToast(final int strMsg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toaster.make(activity, strMsg);
            }
        });
    }

    private class ImageSetAsyncTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String[] doInBackground(String... strings) {
            // Slot 0 echoes the task code and slot 1 holds the string result; a code matching no
            // case leaves slot 1 null.
            String[] strRes = new String[2];
            try {
                strRes[0] = strings[0];

                switch (strings[0]) {
                    case SAVE_IMG_TASK:
                        strRes[1] = saveImage(bitImage);
                        break;
                    case SHARE_IMG_TASK:
                        strRes[1] = shareImage(bitImage);
                        break;
                    case SET_WALLPAPER_IMG_TASK:
                        strRes[1] = setWallpaperImage(bitImage);
                        break;
                }

            } catch (Exception e) {
                strRes[1] = "false";
            }
            return strRes;
        }

        @Override
        protected void onPostExecute(String[] strings) {

            try {
                switch (strings[0]) {
                    case SAVE_IMG_TASK:
                        break;
                    case SHARE_IMG_TASK:
                        break;
                    case SET_WALLPAPER_IMG_TASK:
                        break;
                }
            } catch (Exception e) {
                Toaster.make(activity, R.string.error_went_wrong);
            }

            // Closes the dialog shown in onPreExecute after any outcome of the task.
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }
}
