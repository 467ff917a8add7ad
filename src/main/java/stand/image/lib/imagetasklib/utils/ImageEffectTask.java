/*
 * Applies one named colour effect to one or more bitmaps off the main thread and shows each result
 * in the ImageView at the same index. Both ApplyEffect overloads store the effect name, bitmaps
 * and views in fields, then start ApplyEffectTaskAsync. The task's background step reads the name
 * and its result step reads the views, so a second call before a task finishes replaces what that
 * task uses. An unknown name or a failing effect leaves a null result, and any null result makes
 * the task show an error toast instead of updating the views. ApplyEffectTint instead works at
 * once on the calling thread.
 */
package stand.image.lib.imagetasklib.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.talsalin.lordshivaclocklwp.R;

import stand.image.lib.imagetasklib.bitmaputils.BitmapProcessing;
import stand.image.lib.imagetasklib.bitmaputils.Toaster;

public class ImageEffectTask {
    /**
     * These strings are the keys matched in applyColorEffectSub. A name passed to ApplyEffect must
     * equal one of them exactly, because the String switch is case-sensitive.
     */
    public static final String strEffect1 = "SaturationEffect";
    public static final String strEffect2 = "CDepthEffect";
    public static final String strEffect3 = "BrightnessEffect";
    public static final String strEffect4 = "ContrastEffect";
    public static final String strEffect5 = "NoiseEffect";
    public static final String strEffect6 = "GreenEffect";
    public static final String strEffect7 = "GammaEffect";
    public static final String strEffect8 = "GrayEffect";
    public static final String strEffect9 = "SepiaEffect";
    public static final String strEffect10 = "SepiaRedEffect";
    public static final String strEffect11 = "SepiaBlueEffect";
    public static final String strEffect12 = "SepiaGreenEffect";
    public static final String strEffect13 = "HueEffect";
    public static final String strEffect14 = "BoostEffect";
    Activity activity;
    BitmapProcessing bitmapProcessing = new BitmapProcessing();
    String strEffectName;

    Bitmap[] arrBmpImg;
    ImageView[] arrImageView;

    /**
     * Shared across tasks: each task's onPreExecute replaces it, and onPostExecute dismisses
     * whatever dialog the field then holds.
     */
    private ProgressDialog pDialog;

    public ImageEffectTask(Activity act) {
        activity = act;
    }

    /**
     * Wraps the single bitmap and view into one-element arrays so the same task serves both
     * overloads. A null bitmap gives a toast and starts no task.
     */
    public void ApplyEffect(String str, Bitmap parBitImg, ImageView parImageView) {
        try {
            arrBmpImg = new Bitmap[1];
            arrImageView = new ImageView[1];

            strEffectName = str;
            arrBmpImg[0] = parBitImg;
            arrImageView[0] = parImageView;

            if (arrBmpImg[0] != null) {
                new ApplyEffectTaskAsync().execute(arrBmpImg);
            } else {
                Toaster.make(activity, R.string.error_img_not_found);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.make(activity, R.string.error_not_applied);
        }
    }

    public void ApplyEffect(String str, Bitmap[] arrBitImg, ImageView[] arrImageView) {
        try {
            strEffectName = str;
            this.arrBmpImg = arrBitImg;
            this.arrImageView = arrImageView;

            // Views are matched to results by index in onPostExecute, so the lengths must agree.
            // Two empty arrays pass both checks and run a task that changes no view.
            if (this.arrBmpImg.length != this.arrImageView.length) {
                Toaster.make(activity, "Length of both array not same.");
            } else if (isNullArrBitImage(this.arrBmpImg)) {
                Toaster.make(activity, R.string.error_img_not_found);
            } else {
                new ApplyEffectTaskAsync().execute(this.arrBmpImg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toaster.make(activity, R.string.error_not_applied);
        }
    }

    /**
     * Returns true at the first null entry and false when there is none, including for an empty
     * array; a null array throws before the loop.
     */
    private boolean isNullArrBitImage(Bitmap[] arrBitImg) {
        boolean blnResult = false;
        for (int i = 0; i < arrBitImg.length; i++) {
            try {
                if (arrBitImg[i] == null) {
                    blnResult = true;
                    break;
                }
            } catch (Exception e) {
            }
        }
        return blnResult;
    }

    public void ApplyEffectTint(View view, Bitmap parBitImg, ImageView parImageView) {
        if (parBitImg != null) {
            try {
                // The view's tag must be a colour string that Color.parseColor accepts, such as
                // "#FF0000". A null tag or an unparseable one throws and ends in the not-applied
                // toast.
                Bitmap bitmap = bitmapProcessing.tint(parBitImg, Color.parseColor(view.getTag().toString()));
                if (bitmap != null) {
                    parImageView.setImageBitmap(bitmap);
                } else {
                    Toaster.make(activity, R.string.error_not_applied);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toaster.make(activity, R.string.error_not_applied);
            }
        } else {
            Toaster.make(activity, R.string.error_img_not_found);
        }
    }

    public class ApplyEffectTaskAsync extends AsyncTask<Bitmap[], Void, Bitmap[]> {

        /**
         * Builds a new array of the same length. A slot stays null if the name matches no case or
         * the effect throws, including the NullPointerException a null strEffectName raises in the
         * switch.
         */
        private Bitmap[] applyColorEffectSub(Bitmap[] arrSrcImg) {
            Bitmap[] arrBitImage = new Bitmap[arrSrcImg.length];

            for (int i = 0; i < arrSrcImg.length; i++) {
                try {

                    switch (strEffectName) {
                        case strEffect1:
                            arrBitImage[i] = bitmapProcessing.saturation(arrSrcImg[i], 200);
                            break;
                        case strEffect2:
                            arrBitImage[i] = bitmapProcessing.cdepth(arrSrcImg[i], 75);
                            break;
                        case strEffect3:
                            arrBitImage[i] = bitmapProcessing.brightness(arrSrcImg[i], 60);
                            break;
                        case strEffect4:
                            arrBitImage[i] = bitmapProcessing.contrast(arrSrcImg[i], 60);
                            break;
                        case strEffect5:
                            arrBitImage[i] = bitmapProcessing.noise(arrSrcImg[i]);
                            break;
                        case strEffect6:
                            arrBitImage[i] = bitmapProcessing.cfilter(arrSrcImg[i], 40, 80, 40);
                            break;
                        case strEffect7:
                            arrBitImage[i] = bitmapProcessing.gamma(arrSrcImg[i], 1.8, 1.8, 1.12);
                            break;
                        case strEffect8:
                            arrBitImage[i] = bitmapProcessing.grayscale(arrSrcImg[i]);
                            break;
                        case strEffect9:
                            arrBitImage[i] = bitmapProcessing.sepiaEffect(arrSrcImg[i], 30, 1.8, 0.9, 0.15);
                            break;
                        case strEffect10:
                            arrBitImage[i] = bitmapProcessing.cfilter(arrSrcImg[i], 70, 40, 40);
                            break;
                        case strEffect11:
                            arrBitImage[i] = bitmapProcessing.sepiaEffect(arrSrcImg[i], 10, 0.2, 0.57, 3.1);
                            break;
                        case strEffect12:
                            arrBitImage[i] = bitmapProcessing.sepiaEffect(arrSrcImg[i], 17, 1.54, 4.29, 2.5);
                            break;
                        case strEffect13:
                            arrBitImage[i] = bitmapProcessing.hue(arrSrcImg[i], 200);
                            break;
                        case strEffect14:
                            arrBitImage[i] = bitmapProcessing.boost(arrSrcImg[i], 1, 100);
                            break;
                    }
                } catch (Exception e) {
                }
            }
            return arrBitImage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Applying effect...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Bitmap[] doInBackground(Bitmap[]... arrSrcImg) {
            return applyColorEffectSub(arrSrcImg[0]);
        }

        @Override
        protected void onPostExecute(Bitmap[] arrBmpImgApprd) {
            try {
                // One failed image stops every view from updating. For example, with three inputs
                // where the second effect throws, all three views keep their old images.
                if (isNullArrBitImage(arrBmpImgApprd)) {
                    Toaster.make(activity, R.string.error_not_applied);
                } else {
                    for (int i = 0; i < arrBmpImgApprd.length; i++) {
                        arrImageView[i].setImageBitmap(arrBmpImgApprd[i]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toaster.make(activity, R.string.error_not_applied);
            }
            // Closes the dialog after either outcome, including when setting the images threw.
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }
}
