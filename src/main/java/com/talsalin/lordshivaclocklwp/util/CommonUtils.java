/*
 * Turns the saved preferences into bitmaps for the screens and the wallpaper. Each getter reads an
 * index from CommonPreferences and uses it to pick a name from one of the selection activities'
 * arrays. It then decodes that asset through ImageAES.GCMDataE, and a failed decode gives null
 * instead of an exception. The custom background is different: it is read from the saved Uri's
 * file, decoded at about the screen's size.
 */
package com.talsalin.lordshivaclocklwp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.talsalin.lordshivaclocklwp.BackgroundSelectionActivity;
import com.talsalin.lordshivaclocklwp.ClockSelectionActivity;
import com.talsalin.lordshivaclocklwp.DigitSelectionActivity;
import com.talsalin.lordshivaclocklwp.HandsSelectionActivity;
import com.talsalin.lordshivaclocklwp.ImageAES;

import java.util.ArrayList;

import stand.image.lib.imagetasklib.bitmaputils.BitmapLoader;
import stand.image.lib.imagetasklib.bitmaputils.UriToUrl;

/**
 * Loads the chosen background, clock parts and font from the assets for the screens and the
 * wallpaper.
 */
public class CommonUtils {

    private final Context context;
    private final CommonPreferences commonPreferences;

    public CommonUtils(Context context) {
        this.context = context;
        commonPreferences = new CommonPreferences(context);
        // ImageAES keeps the context that GCMDataE.loadImage reads the assets through.
        new ImageAES(context);
    }

    /**
     * The cropped custom background while BGPref is on and it can be read, else the built-in
     * background chosen.
     */
    public Bitmap getMyBG() {
        // The custom picture is tried only while the flag is on; a null decode or any exception
        // falls through to the built-in background below.
        if (commonPreferences.getBGPref()) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            try {
                // The screen's pixel size lets BitmapLoader subsample large pictures while keeping
                // them at least screen-sized.
                Bitmap bitmap = new BitmapLoader().load(context, new int[]{metrics.widthPixels, metrics.heightPixels},
                        UriToUrl.get(context, Uri.parse(commonPreferences.getMybgPref())));
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The preference defaults to 0, so with nothing saved this loads bg1.png.
        return loadImage(BackgroundSelectionActivity._bg_drawable[commonPreferences.getBackgroundPref()]);
    }

    /**
     * The chosen clock: 0 dial, 1 digits, 2 hands preview, 3 hour hand, 4 minute hand, 5 second hand.
     */
    public ArrayList<Bitmap> getClock() {
        // The hands name is the base for the three separate hands: replacing every "hands" in it,
        // a name such as hands2.png would give hhand2.png, mhand2.png and shand2.png.
        String hands = HandsSelectionActivity._hands_drawable[commonPreferences.getHandsPref()];
        ArrayList<Bitmap> clock = new ArrayList<>();
        clock.add(loadImage(ClockSelectionActivity._dial_drawable[commonPreferences.getClockPref()]));
        clock.add(loadImage(DigitSelectionActivity._digit_drawable[commonPreferences.getDigitPref()]));
        clock.add(loadImage(hands));
        clock.add(loadImage(hands.replace("hands", "hhand")));
        clock.add(loadImage(hands.replace("hands", "mhand")));
        clock.add(loadImage(hands.replace("hands", "shand")));
        return clock;
    }

    /**
     * Any entry of getClock or the result of getMyBG can be null when this load fails, so callers
     * must allow for it.
     */
    private Bitmap loadImage(String name) {
        try {
            return ImageAES.GCMDataE.loadImage(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        // The bitmap is stretched to exactly width by height, without keeping its aspect ratio;
        // true asks for filtered scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public Typeface getTypeface() {
        // A new Typeface is built from the asset on every call.
        return Typeface.createFromAsset(context.getAssets(), "fonts/app_font.ttf");
    }
}
