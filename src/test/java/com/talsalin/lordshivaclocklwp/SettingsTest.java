/*
 * Checks the settings screen on its own and through the wallpaper. Two helpers read a preview
 * ImageView's bitmap or its centre pixel. One test checks the default previews, the label font and
 * that the back button finishes the activity. The others flip the seconds rows and move the size
 * bar, then assert both the stored preference and the next wallpaper frame.
 */
package com.talsalin.lordshivaclocklwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talsalin.lordshivaclocklwp.util.CommonPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Assumes the view is an ImageView holding a BitmapDrawable; any other view or drawable throws
     * ClassCastException.
     */
    static Bitmap preview(Activity activity, int imageId) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(imageId)).getDrawable()).getBitmap();
    }

    /**
     * Reads pixel (24, 24), so the preview bitmap must be at least 25 pixels square or getPixel
     * throws.
     */
    static int centre(Activity activity, int imageId) {
        return preview(activity, imageId).getPixel(24, 24);
    }

    @Test
    public void opensWithItsPreviewsAndLabelsInTheAppFontAndBackCloses() throws Exception {
        SettingsActivity settings = LaunchApp.openSettings().get();

        assertTrue(Frame.image("bg1.png").sameAs(preview(settings, R.id.imgbackground)));
        assertTrue(Frame.image("dial1.png").sameAs(preview(settings, R.id.imgClock)));
        assertTrue(Frame.image("digit1.png").sameAs(preview(settings, R.id.imgDigit)));
        assertTrue(Frame.image("hands1.png").sameAs(preview(settings, R.id.imgHands)));
        assertNotNull(((TextView) settings.findViewById(R.id.txtSize1)).getTypeface());

        settings.findViewById(R.id.btnBack).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void secondRowsFlipTheirPreferenceAndCheckboxAndTheWallpaperFollows() throws Exception {
        Frame frame = new Frame().show();
        frame.engine.onVisibilityChanged(false);
        SettingsActivity settings = LaunchApp.openSettings().get();
        CommonPreferences preferences = new CommonPreferences(settings);
        // The checkbox's centre pixel while ticked, used as the reference for the checked state.
        int checked = centre(settings, R.id.imgShowSecond);

        // One tap turns seconds off; the preview pixel must then differ from the ticked one.
        settings.findViewById(R.id.layoutShowSecond).performClick();
        assertFalse(preferences.getShowSecondPref());
        assertTrue(checked != centre(settings, R.id.imgShowSecond));
        frame.next();
        frame.assertHands(false, false);

        // Seconds are turned back on before animation is ticked, so the final frame has both
        // enabled.
        settings.findViewById(R.id.layoutShowSecond).performClick();
        settings.findViewById(R.id.layoutSecondAnimation).performClick();
        assertTrue(preferences.getSecondAnimationPref());
        assertEquals(checked, centre(settings, R.id.imgSecondAnimation));
        frame.next();
        frame.assertHands(true, true);
    }

    @Test
    public void theSizeBarStoresZeroToSixtyAndTheWallpaperClockFollows() throws Exception {
        Frame frame = new Frame().show();
        int background = Frame.image("bg1.png").getPixel(0, 0);
        frame.next();
        // At the default size the dial does not reach radius 44, so only background shows there.
        assertEquals(background, frame.at(0, 44, 60));

        frame.engine.onVisibilityChanged(false);
        SettingsActivity settings = LaunchApp.openSettings().get();
        SeekBar seekBar = settings.findViewById(R.id.seekBar1);
        assertEquals(60, seekBar.getMax());
        // setProgress fires the bar's listener, which stores 60 as the clock size.
        seekBar.setProgress(60);
        assertEquals(60, new CommonPreferences(settings).getClockSizePref());
        frame.next();
        // At size 60 the dial covers radius 44, so the dial's centre colour appears there.
        assertEquals(Frame.image("dial1.png").getPixel(48, 48), frame.at(0, 44, 60));
    }
}
