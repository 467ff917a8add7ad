/*
 * Drives each picker from the settings screen while a wallpaper engine runs behind it. The setup
 * builds a Frame, hides its engine, opens settings and keeps a preferences reader on that
 * activity. pick() taps a settings row, starts the picker from the intent settings fired, checks
 * its list, taps one card and returns to settings. Each test then checks the stored preference,
 * the settings preview and the next wallpaper frame. Adapter positions count from zero and image
 * names from one, so position 2 maps to dial3.png.
 */
package com.talsalin.lordshivaclocklwp;

import static com.talsalin.lordshivaclocklwp.SettingsTest.preview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talsalin.lordshivaclocklwp.util.CommonPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    Frame frame;
    ActivityController<SettingsActivity> settings;
    CommonPreferences preferences;

    @Before
    public void openSettingsOverTheWallpaper() {
        // Runs AsyncTask work at once on the calling thread, so any task started by the screens
        // has finished before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        frame = new Frame().show();
        // The wallpaper goes invisible while settings covers it, as it would on a device.
        frame.engine.onVisibilityChanged(false);
        settings = LaunchApp.openSettings();
        preferences = new CommonPreferences(settings.get());
    }

    /**
     * Taps a settings row, opens the picker it starts, checks its thumbnails, taps one and returns
     * to the settings screen.
     */
    void pick(int row, Class<? extends Activity> pickerClass, int count, String first, int position) throws Exception {
        settings.get().findViewById(row).performClick();
        // The picker is built from the intent the settings activity actually started, so the
        // extras it reads are the ones the row click put there.
        ActivityController<? extends Activity> picker = Robolectric.buildActivity(pickerClass,
                shadowOf(settings.get()).getNextStartedActivity());
        // Settings is paused before the picker is set up, following the order of a real activity
        // switch.
        settings.pause();
        picker.setup();
        // Lets work posted to the main looper run, so the list has laid out its first cards before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = picker.get().findViewById(R.id.cardList);
        assertEquals(count, list.getAdapter().getItemCount());
        // Holder lookup only finds cards that are laid out; position 0 is on screen after the idle
        // above.
        View thumbnail = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(Frame.image(first).sameAs(preview(picker.get(), thumbnail.getId())));
        // Scrolling and idling brings the target card into layout; without it a far position such
        // as 8 would have no holder and the lookup would give null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Tapping a card must close the picker, which is how the choice returns to settings.
        assertTrue(picker.get().isFinishing());
        // Resuming settings stands in for the picker closing, so the checks after pick() see the
        // screen as the user would.
        settings.resume();
    }

    @Test
    public void pickADial() throws Exception {
        // The third card, position 2, must store 2 and show dial3.png in the settings preview and
        // on the next frame.
        pick(R.id.layoutClockStyle, ClockSelectionActivity.class, 9, "dial1.png", 2);
        assertEquals(2, preferences.getClockPref());
        assertTrue(Frame.image("dial3.png").sameAs(preview(settings.get(), R.id.imgClock)));
        frame.next();
        assertEquals(Frame.image("dial3.png").getPixel(48, 48), frame.at(0, 44, 10));
    }

    @Test
    public void pickDigits() throws Exception {
        // The ninth card, position 8, stores 8 and shows digit10.png.
        pick(R.id.layoutDigitStyle, DigitSelectionActivity.class, 9, "digit1.png", 8);
        assertEquals(8, preferences.getDigitPref());
        assertTrue(Frame.image("digit10.png").sameAs(preview(settings.get(), R.id.imgDigit)));
        frame.next();
        assertEquals(Frame.image("digit10.png").getPixel(48, 9), frame.at(90, 39, 10));
    }

    @Test
    public void pickHands() throws Exception {
        pick(R.id.layoutHandsStyle, HandsSelectionActivity.class, 8, "hands1.png", 2);
        assertTrue(Frame.image("hands3.png").sameAs(preview(settings.get(), R.id.imgHands)));
        frame.next();
        // Each hand is checked against the centre pixel of its own image, with the later arguments
        // presumably the hands drawn over it.
        frame.assertHand(Frame.image("hhand3.png").getPixel(48, 40), frame.hourAngle(), 12, frame.minuteAngle(), frame.secondAngle());
        frame.assertHand(Frame.image("mhand3.png").getPixel(48, 40), frame.minuteAngle(), 24, frame.secondAngle());
        frame.assertHand(Frame.image("shand3.png").getPixel(48, 40), frame.secondAngle(), 30);
    }

    @Test
    public void pickABuiltInBackgroundAfterACustomOne() throws Exception {
        File custom = new File(settings.get().getCacheDir(), "custom.png");
        FileOutputStream out = new FileOutputStream(custom);
        // A one-pixel red PNG serves as the custom background file.
        Bitmap.createBitmap(new int[]{Color.RED}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        preferences.setBGPref(true);
        preferences.setMybgPref(Uri.fromFile(custom).toString());
        // Pausing and resuming makes settings read the custom background preferences set above.
        settings.pause().resume();
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.imgMybg).getVisibility());

        pick(R.id.layoutBackground, BackgroundSelectionActivity.class, 5, "bg1.png", 2);
        // Picking a built-in background must clear the custom flag and hide the custom preview.
        assertFalse(preferences.getBGPref());
        assertEquals(View.INVISIBLE, settings.get().findViewById(R.id.imgMybg).getVisibility());
        assertTrue(Frame.image("bg3.png").sameAs(preview(settings.get(), R.id.imgbackground)));
        frame.next();
        // The frame corner must now carry bg3.png's colour rather than the red custom image.
        assertEquals(Frame.image("bg3.png").getPixel(0, 0), frame.bitmap.getPixel(5, 5));
    }
}
