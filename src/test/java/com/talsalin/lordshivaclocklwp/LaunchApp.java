package com.talsalin.lordshivaclocklwp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import stand.image.lib.imagetasklib.utils.ImageSet;

/**
 * The app's start, with Robolectric as its Android host: opens the settings screen as the launcher
 * does, binds the live wallpaper as the wallpaper picker does, lets it draw a frame and writes both
 * to PNG files under target/. Run it with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /**
     * Launches the settings screen with the launcher's intent, on a device whose shared storage
     * stays under target/storage from one start to the next.
     */
    static ActivityController<SettingsActivity> openSettings() {
        // Absolute, so the path doesn't change with later working-directory changes; files saved
        // in one start are seen by the next.
        ShadowEnvironment.setExternalStorageDirectory(new File("target/storage").getAbsoluteFile().toPath());
        // ACTION_MAIN with the launcher category and no extras. BitmapParser treats such an intent
        // as having no picture.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    /**
     * Binds the wallpaper service, gives its engine a surface that draws on the canvas, shows it
     * and runs the first frame; each later frame comes 10 ms on, as the engine schedules it.
     */
    static WallpaperService.Engine showWallpaper(final Canvas canvas) {
        // The engine comes straight from the bound service, as the wallpaper picker would get it.
        WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        BaseSurfaceHolder holder = new BaseSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // Every frame starts from an unturned canvas, as a new surface canvas does.
                canvas.setMatrix(null);
                return canvas;
            }

            @Override
            public void unlockCanvasAndPost(Canvas c) {
            }

            @Override
            public void onUpdateSurface() {
            }

            @Override
            public void onRelayoutContainer() {
            }

            @Override
            public boolean onAllowLockCanvas() {
                // Always true, so the engine never skips a frame for lack of a canvas.
                return true;
            }

            @Override
            public boolean isCreating() {
                return false;
            }

            @Override
            public void setKeepScreenOn(boolean screenOn) {
            }
        };
        // The engine's own surface holder is replaced, so its frames draw on the given canvas and
        // not on a real surface.
        ReflectionHelpers.setField(engine, "mSurfaceHolder", holder);
        // The surface takes the canvas's size, so the engine lays the clock out for that frame.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, canvas.getWidth(), canvas.getHeight());
        engine.onVisibilityChanged(true);
        // Runs the frame that becoming visible schedules.
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    static File writePng(Bitmap bitmap, String name) throws Exception {
        // Relative to the working directory, which Maven sets to the project root.
        File file = new File("target", name).getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void start() throws Exception {
        SettingsActivity settings = openSettings().get();
        System.out.println("settings screen: " + writePng(ImageSet.loadBitmapFromView(settings.getWindow().getDecorView()), "settings.png"));
        // A portrait phone-sized frame, 1080x1920.
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        showWallpaper(new Canvas(frame));
        System.out.println("wallpaper frame: " + writePng(frame, "wallpaper.png"));
    }
}
