package com.talsalin.lordshivaclocklwp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the phone-sized surface the wallpaper draws on (1080x1920), recording the turns it
 * makes, with the time of the frame.
 */
class Frame extends Canvas {

    final Bitmap bitmap;
    final List<Float> turns = new ArrayList<>();
    Calendar before, after;
    WallpaperService.Engine engine;

    Frame() {
        // The same size as the screen the tests assume.
        this(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
    }

    private Frame(Bitmap bitmap) {
        super(bitmap);
        this.bitmap = bitmap;
    }

    /** Binds the wallpaper to this surface; it draws its first frame. */
    Frame show() {
        engine = LaunchApp.showWallpaper(this);
        return this;
    }

    /** Each frame starts here, so the turns are those of the last frame. */
    @Override
    public void setMatrix(Matrix matrix) {
        turns.clear();
        super.setMatrix(matrix);
    }

    @Override
    public void rotate(float degrees) {
        turns.add(degrees);
        super.rotate(degrees);
    }

    /**
     * Brings the wallpaper in view (as closing the app's screens does) and runs its next frame, again
     * until it falls within one second.
     */
    void next() {
        do {
            engine.onVisibilityChanged(true);
            before = Calendar.getInstance();
            // Idling runs the frame the wallpaper posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            after = Calendar.getInstance();
        } while (before.get(Calendar.SECOND) != after.get(Calendar.SECOND));
    }

    int hourAngle() {
        // 30° an hour plus half a degree a minute, in integer steps. For example, 3:45 gives 90 +
        // 22 = 112.
        return before.get(Calendar.HOUR) * 30 + before.get(Calendar.MINUTE) / 2;
    }

    int minuteAngle() {
        // 6° a minute plus a tenth of a degree a second. For example, 30:45 gives 180 + 4 = 184.
        return before.get(Calendar.MINUTE) * 6 + before.get(Calendar.SECOND) / 10;
    }

    int secondAngle() {
        return before.get(Calendar.SECOND) * 6;
    }

    /** Checks the turns of the hour, minute and second hand at this frame's time. */
    void assertHands(boolean secondHand, boolean smooth) {
        // Each hand turns on from the previous hand's angle, so only the differences are expected.
        // For example, hour 112 and minute 270 give turns 112 and 158.
        List<Float> expected = new ArrayList<>(Arrays.asList((float) hourAngle(), (float) minuteAngle() - hourAngle()));
        if (secondHand) {
            // A smooth second hand moves 0.006° a millisecond, which is 6° a second.
            expected.add(secondAngle() - minuteAngle() + (smooth ? before.get(Calendar.MILLISECOND) * 0.006f : 0));
        }
        // A canvas makes no turn of 0 degrees.
        expected.removeIf(turn -> turn == 0);
        assertEquals(expected.size(), turns.size());
        // A smooth second hand may be on by the milliseconds between the two readings.
        float slack = smooth ? (after.get(Calendar.MILLISECOND) - before.get(Calendar.MILLISECOND)) * 0.006f : 0;
        for (int i = 0; i < turns.size(); i++) {
            // The true turn lies between the before and after readings, so the check is centred on
            // half the slack.
            assertEquals(expected.get(i) + slack / 2, turns.get(i), slack / 2 + 0.01f);
        }
    }

    /**
     * The pixel at a clock angle (0 up, clockwise) and a radius in the 96-pixel placeholders' units,
     * for a clock of the given size preference.
     */
    int at(float degrees, float radius, int size) {
        // Scales placeholder units to the clock's size of size*3+160 dp at 3 pixels per dp. For
        // example, radius 48 at size 10 gives 48/96*190*3 = 285 pixels.
        double r = radius / 96 * (size * 3 + 160) * 3;
        // 540,960 is the centre of the surface. y is subtracted because the surface's y grows
        // downward.
        return bitmap.getPixel((int) (540 + r * Math.sin(Math.toRadians(degrees))),
                (int) (960 - r * Math.cos(Math.toRadians(degrees))));
    }

    /**
     * Checks a hand's colour on its axis at a radius, unless a later hand, drawn over it at one of the
     * given angles, lies near.
     */
    void assertHand(int color, int degrees, float radius, int... later) {
        for (int angle : later) {
            // Folds the difference into -180 to 180. For example, 350 against 10 gives -20, which
            // is near.
            if (Math.abs(((degrees - angle) % 360 + 540) % 360 - 180) < 25) {
                return;
            }
        }
        // 10 is the default clock size.
        assertEquals(color, at(degrees, radius, 10));
    }

    /** An image asset. */
    static Bitmap image(String name) throws Exception {
        // Image assets sit under "images/".
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open("images/" + name));
    }
}
