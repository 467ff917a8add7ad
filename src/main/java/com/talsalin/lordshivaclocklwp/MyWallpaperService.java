/*
 * Runs a live wallpaper that paints a background and an analog clock with rotating hands about
 * every 10 ms while visible. onCreateEngine loads the background and clock layers through
 * CommonUtils and scales the clock layers to one square size taken from the size preference. The
 * engine's draw loop reposts itself through a Handler and reloads every layer when the settings
 * flag is raised. It draws each layer centred on the surface, whose size is kept in static width
 * and height, set by onSurfaceChanged and read by draw.
 */
package com.talsalin.lordshivaclocklwp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.talsalin.lordshivaclocklwp.util.CommonPreferences;
import com.talsalin.lordshivaclocklwp.util.CommonUtils;

import java.util.Calendar;

public class MyWallpaperService extends WallpaperService {

    MyWallpaperEngine mengine;
    CommonPreferences commonPreferences;
    CommonUtils commonUtils;
    /**
     * Current drawing layers. The engine replaces them when settings change, and onSurfaceChanged
     * rescales bg to the surface.
     */
    Bitmap bg, dial, digit, hhand, mhand, shand;
    /**
     * Zero until onSurfaceChanged first runs; draw centres every layer on half of these.
     */
    static int width, height;
    static Context mContext;

    @Override
    public Engine onCreateEngine() {

        mContext = this;
        mengine = new MyWallpaperEngine();

        commonPreferences = new CommonPreferences(mContext);
        commonUtils = new CommonUtils(mContext);
        bg = commonUtils.getMyBG();
        // getClock is called once per layer; indices 0, 1, 3, 4 and 5 become dial, digit and the
        // hour, minute and second hands.
        dial = commonUtils.getClock().get(0);
        digit = commonUtils.getClock().get(1);
        hhand = commonUtils.getClock().get(3);
        mhand = commonUtils.getClock().get(4);
        shand = commonUtils.getClock().get(5);

        // Side length is 160 + 3 × the size preference in dp, the same for all five layers so they
        // share one centre. For example, preference 10 gives 190 dp, which is 380 px at density
        // 2.0.
        int px = dpToPx(commonPreferences.getClockSizePref()*3+160);
        dial = commonUtils.getResizedBitmap(dial, px, px);
        digit = commonUtils.getResizedBitmap(digit, px, px);
        hhand = commonUtils.getResizedBitmap(hhand, px, px);
        mhand = commonUtils.getResizedBitmap(mhand, px, px);
        shand = commonUtils.getResizedBitmap(shand, px, px);

        return mengine;
    }

    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 101 dp at
        // density 1.5 is 151.5, plus 0.5 gives 152.
        return (int) ((dp * density) + 0.5f);
    }

    private class MyWallpaperEngine extends Engine {

        private Paint paint;
        /**
         * Created on the thread that builds the engine; every draw is posted to its queue, so
         * draws run one after another on that thread.
         */
        private final Handler handler = new Handler();
        private boolean visible = true;
        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        MyWallpaperEngine() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            // Starts the loop before a surface exists. While lockCanvas returns null, draw paints
            // nothing but still reposts itself.
            handler.post(drawRunner);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                handler.post(drawRunner);
            } else {
                // Each draw schedules only the next one, so removing the pending run stops the
                // loop.
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Cleared so the loop stays stopped until onVisibilityChanged(true) posts drawRunner
            // again.
            this.visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            MyWallpaperService.width = width;
            MyWallpaperService.height = height;
            // The current bg, not a fresh load, is the source, so each size change scales the
            // previous result.
            bg = Bitmap.createScaledBitmap(bg, width, height, true);
            super.onSurfaceChanged(holder, format, width, height);
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    // Works as a one-shot signal: a true value reloads and resizes every layer
                    // once and clears the flag, so later frames reuse the loaded bitmaps.
                    if (commonPreferences.getSettingsPref()) {
                        commonPreferences.setSettingsPref(false);
                        bg = Bitmap.createScaledBitmap(commonUtils.getMyBG(), width, height, true);
                        dial = commonUtils.getClock().get(0);
                        digit = commonUtils.getClock().get(1);
                        hhand = commonUtils.getClock().get(3);
                        mhand = commonUtils.getClock().get(4);
                        shand = commonUtils.getClock().get(5);

                        int px = dpToPx(commonPreferences.getClockSizePref()*3+160);
                        dial = commonUtils.getResizedBitmap(dial, px, px);
                        digit = commonUtils.getResizedBitmap(digit, px, px);
                        hhand = commonUtils.getResizedBitmap(hhand, px, px);
                        mhand = commonUtils.getResizedBitmap(mhand, px, px);
                        shand = commonUtils.getResizedBitmap(shand, px, px);
                    }

                    Calendar cal = Calendar.getInstance();
                    // HOUR runs from 0 to 11, so hour × 30 covers one full turn every 12 hours.
                    int hour = cal.get(Calendar.HOUR);
                    int minute = cal.get(Calendar.MINUTE);
                    int second = cal.get(Calendar.SECOND);
                    int mil = cal.get(Calendar.MILLISECOND);

                    c.drawBitmap(bg, 0, 0, paint);
                    c.drawBitmap(dial, width / 2 - dial.getWidth() / 2, height / 2 - dial.getHeight() / 2, paint);
                    c.drawBitmap(digit, width / 2 - digit.getWidth() / 2, height / 2 - digit.getHeight() / 2, paint);
                    // Canvas rotations accumulate, so each later hand turns only by the difference
                    // from the angle already applied. Integer division moves the hour hand 1
                    // degree per 2 minutes: at 3:40 it is 90 + 20 = 110 degrees.
                    c.rotate(hour * 30 + minute / 2, width / 2, height / 2);
                    c.drawBitmap(hhand, width / 2 - hhand.getWidth() / 2, height / 2 - hhand.getHeight() / 2, paint);
                    // The target minute angle is minute × 6 + second / 10. At 3:40:30 that is 240
                    // + 3 = 243, so the canvas turns a further 243 − 110 = 133.
                    c.rotate(minute * 6 + second / 10 - hour * 30 - minute / 2, width / 2, height / 2);
                    c.drawBitmap(mhand, width / 2 - mhand.getWidth() / 2, height / 2 - mhand.getHeight() / 2, paint);

                    if (commonPreferences.getShowSecondPref()) {
                        // The minute angle still stands on the canvas and is subtracted too.
                        if (commonPreferences.getSecondAnimationPref()) {
                            // mil × 6f / 1000 adds up to 6 degrees within each second, so the hand
                            // sweeps. At 3:40:30.500 the target is 180 + 3 = 183 degrees, so the
                            // canvas turns by 183 − 243 = −60.
                            c.rotate(second * 6 + mil * 6f / 1000 - minute * 6 - second / 10, width / 2, height / 2);
                            c.drawBitmap(shand, width / 2 - shand.getWidth() / 2, height / 2 - shand.getHeight() / 2, paint);
                        } else {
                            // Without the millisecond term the hand jumps once per second: at
                            // 3:40:30 it turns by 180 − 243 = −63 to reach 180 degrees.
                            c.rotate(second * 6 - minute * 6 - second / 10, width / 2, height / 2);
                            c.drawBitmap(shand, width / 2 - shand.getWidth() / 2, height / 2 - shand.getHeight() / 2, paint);
                        }
                    }

                }
                if (c != null) {
                    try {
                        holder.unlockCanvasAndPost(c);
                    } catch (IllegalArgumentException ignored) {
                    }
                }

                // Removing first keeps at most one pending run, even if the constructor and
                // onVisibilityChanged both posted. The 10 ms delay caps the loop at about 100
                // frames a second.
                handler.removeCallbacks(drawRunner);
                if (visible) {
                    handler.postDelayed(drawRunner, 10);
                }
            } catch (Throwable e) {
                if (c != null) {
                    try {
                        holder.unlockCanvasAndPost(c);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }

        }
    }
}
