/*
 * Draws one wallpaper frame at default settings and checks the background colour, dial and digit
 * colours at four directions around the centre, and the hands.
 */
package com.talsalin.lordshivaclocklwp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    @Test
    public void drawsTheBackgroundAndTheClockCentredAtTheCurrentTime() throws Exception {
        Frame frame = new Frame().show();
        frame.next();

        assertEquals(Frame.image("bg1.png").getPixel(0, 0), frame.bitmap.getPixel(5, 5));
        // Degrees 0, 90, 180 and 270 check the four sides, so a clock off centre fails on at least
        // one.
        for (int degrees = 0; degrees < 360; degrees += 90) {
            assertEquals(Frame.image("dial1.png").getPixel(48, 48), frame.at(degrees, 44, 10));
            assertEquals(Frame.image("digit1.png").getPixel(48, 9), frame.at(degrees, 39, 10));
        }
        frame.assertHands(true, false);
        frame.assertHand(Frame.image("hhand1.png").getPixel(48, 40), frame.hourAngle(), 12, frame.minuteAngle(), frame.secondAngle());
    }
}
