/*
 * Robolectric tests of the image library, driven from the settings activity. They cover the colour
 * effects and tint of ImageEffectTask with their error toasts, a 3x3 convolution, picture loading
 * by BitmapParser, and ImageSet's save, share and set-wallpaper tasks. Every test runs AsyncTask
 * bodies inline on the test thread. Results posted back to the main looper are only drawn once
 * shown() idles it.
 */
package com.talsalin.lordshivaclocklwp;

import static com.talsalin.lordshivaclocklwp.SettingsTest.preview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntPredicate;

import stand.image.lib.imagetasklib.bitmaputils.BitmapParser;
import stand.image.lib.imagetasklib.bitmaputils.ConvolutionMatrix;
import stand.image.lib.imagetasklib.utils.ImageEffectTask;
import stand.image.lib.imagetasklib.utils.ImageSet;

/** The image library, called from the app's settings screen as a caller activity. */
@RunWith(RobolectricTestRunner.class)
public class ImageLibraryTest {

    /**
     * A flat colour with red, green and blue 10 apart, so each effect's predicate can judge a
     * single pixel.
     */
    static final int SOURCE = Color.rgb(120, 130, 140);

    SettingsActivity activity;

    @Before
    public void open() {
        // Background work now runs on the calling thread; only the main-looper part still waits
        // for an idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = LaunchApp.openSettings().get();
    }

    static Bitmap filled(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Idles the main looper so that posted image updates run, then reads one pixel of what the
     * view shows.
     */
    int shown(ImageView view) {
        shadowOf(Looper.getMainLooper()).idle();
        return preview(activity, view.getId()).getPixel(1, 1);
    }

    @Test
    public void eachEffectChangesThePixelsAsItsNameSays() {
        Map<String, IntPredicate> effects = new LinkedHashMap<>();
        effects.put(ImageEffectTask.strEffect1, p -> Color.blue(p) - Color.red(p) > 30);
        // Rounding to multiples of 75 takes all three channels of SOURCE to 150.
        effects.put(ImageEffectTask.strEffect2, p -> Color.red(p) % 75 == 0 && Color.green(p) % 75 == 0 && Color.blue(p) % 75 == 0);
        // An exact +60 on every channel: 120, 130 and 140 become 180, 190 and 200.
        effects.put(ImageEffectTask.strEffect3, p -> p == Color.rgb(180, 190, 200));
        effects.put(ImageEffectTask.strEffect4, p -> Color.red(p) < 120 && Color.blue(p) > 140);
        effects.put(ImageEffectTask.strEffect5, p -> p != SOURCE);
        effects.put(ImageEffectTask.strEffect6, p -> Color.green(p) > Color.red(p) && Color.green(p) > Color.blue(p));
        effects.put(ImageEffectTask.strEffect7, p -> Color.red(p) > 120 && Color.green(p) > 130 && Color.blue(p) > 140);
        effects.put(ImageEffectTask.strEffect8, p -> Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        effects.put(ImageEffectTask.strEffect9, p -> Color.red(p) > Color.green(p) && Color.green(p) > Color.blue(p));
        effects.put(ImageEffectTask.strEffect10, p -> Color.red(p) > Color.green(p) && Color.red(p) > Color.blue(p));
        effects.put(ImageEffectTask.strEffect11, p -> Color.blue(p) > Color.red(p) + 20 && Color.blue(p) > Color.green(p) + 20);
        effects.put(ImageEffectTask.strEffect12, p -> Color.green(p) > Color.red(p) + 20 && Color.green(p) > Color.blue(p) + 20);
        effects.put(ImageEffectTask.strEffect13, p -> Color.red(p) > Color.blue(p));
        // Red alone doubled, from 120 to 240, with green and blue unchanged.
        effects.put(ImageEffectTask.strEffect14, p -> p == Color.rgb(240, 130, 140));
        for (Map.Entry<String, IntPredicate> effect : effects.entrySet()) {
            ImageView view = activity.findViewById(R.id.imgClock);
            // Every effect writes into the same imgClock view, and each is read back before the
            // next one is applied.
            new ImageEffectTask(activity).ApplyEffect(effect.getKey(), filled(SOURCE, 4, 4), view);
            assertTrue(effect.getKey(), effect.getValue().test(shown(view)));
        }

        ImageView[] views = {activity.findViewById(R.id.imgDigit), activity.findViewById(R.id.imgHands)};
        new ImageEffectTask(activity).ApplyEffect(ImageEffectTask.strEffect3,
                new Bitmap[]{filled(SOURCE, 4, 4), filled(Color.BLACK, 4, 4)}, views);
        assertEquals(Color.rgb(180, 190, 200), shown(views[0]));
        // The second bitmap is black, so +60 gives 60 on each channel; each bitmap goes to the
        // view at its own index.
        assertEquals(Color.rgb(60, 60, 60), shown(views[1]));
    }

    @Test
    public void tintTakesTheColourOfTheTagAndErrorsAreToasted() {
        ImageView view = activity.findViewById(R.id.imgClock);
        View button = new View(activity);
        button.setTag("#FF0000");
        // A white source multiplied by the tag's colour shows that colour exactly.
        new ImageEffectTask(activity).ApplyEffectTint(button, filled(Color.WHITE, 4, 4), view);
        assertEquals(Color.RED, shown(view));

        // A tag that can't be read as a colour ends in the not-applied toast instead of an
        // exception.
        button.setTag("gold leaf");
        new ImageEffectTask(activity).ApplyEffectTint(button, filled(Color.WHITE, 4, 4), view);
        assertEquals(activity.getString(R.string.error_not_applied), ShadowToast.getTextOfLatestToast());
        // Two bitmaps against one view are rejected with this literal message.
        new ImageEffectTask(activity).ApplyEffect(ImageEffectTask.strEffect8, new Bitmap[2], new ImageView[1]);
        assertEquals("Length of both array not same.", ShadowToast.getTextOfLatestToast());
        // A null bitmap gives the not-found toast.
        new ImageEffectTask(activity).ApplyEffect(ImageEffectTask.strEffect8, (Bitmap) null, view);
        assertEquals(activity.getString(R.string.error_img_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAveragingConvolutionFillsTheInsideAndLeavesTheBorder() {
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                source.setPixel(x, y, Color.rgb(x * 30, y * 60, 90));
            }
        }
        // All nine weights set to 1 with Factor 9 make each output pixel the mean of its 3x3
        // window.
        ConvolutionMatrix matrix = new ConvolutionMatrix(ConvolutionMatrix.SIZE);
        matrix.setAll(1);
        matrix.Factor = 9;
        Bitmap result = ConvolutionMatrix.computeConvolution3x3(source, matrix);
        // The mean of the 3x3 window, plus the Offset of 1.
        assertEquals(Color.rgb(31, 61, 91), result.getPixel(1, 1));
        // Window x 1..3 and y 1..3: red mean 60 plus 1 is 61, green mean 120 plus 1 is 121, and
        // blue 90 plus 1 is 91.
        assertEquals(Color.rgb(61, 121, 91), result.getPixel(2, 2));
        // Edge pixels have no full window and keep the new bitmap's zero, which is transparent
        // black.
        assertEquals(0, result.getPixel(0, 0));
        assertEquals(0, result.getPixel(3, 2));
    }

    @Test
    public void thePictureOfTheIntentIsLoadedAboutTheScreensSizeOrAnErrorIsToasted() throws Exception {
        File file = new File(activity.getCacheDir(), "large.png");
        FileOutputStream out = new FileOutputStream(file);
        // A 4000-pixel square, so the expected width of 2000 is a decode at half size.
        filled(Color.BLUE, 4000, 4000).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The "e1" extra only makes the intent carry extras; the launcher's intent carries none
        // and gives null below.
        Intent intent = new Intent().setData(Uri.fromFile(file)).putExtra("e1", 1);
        Bitmap bitmap = new BitmapParser().getImageBitmapParser(
                Robolectric.buildActivity(SettingsActivity.class, intent).setup().get());
        assertEquals(2000, bitmap.getWidth());
        // The launcher's intent carries no extras: a toast and no picture.
        assertNull(new BitmapParser().getImageBitmapParser(activity));
        assertEquals(activity.getString(R.string.error_img_not_found), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Test helper: the device's wallpaper. Robolectric's own WallpaperManager shadow names a class
     * that SDK 35 lacks and can't load there.
     */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaper {
        /**
         * Records the last bitmap given to setBitmap; the test sets it to null before each check.
         */
        static Bitmap bitmap;

        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
            // Returning 1 stands for a successful set.
            bitmap = fullImage;
            return 1;
        }
    }

    @Test
    @Config(shadows = DeviceWallpaper.class)
    public void savesSharesAndSetsTheWallpaper() throws Exception {
        ImageSet imageSet = new ImageSet(activity, Constant.appFolderName, "My clock");
        Bitmap bitmap = filled(Color.GREEN, 30, 20);

        File folder = new File(Environment.getExternalStorageDirectory(), Constant.appFolderName);
        // Counting existing files lets the check require exactly one new image even when the
        // folder is already there.
        int before = folder.exists() ? folder.list().length : 0;
        imageSet.imageSetTask(bitmap, ImageSet.SAVE_IMG_TASK);
        File[] saved = folder.listFiles();
        assertEquals(before + 1, saved.length);
        // Sorting by path fixes the order of listFiles; the new image is expected at index before.
        Arrays.sort(saved);
        assertTrue(saved[before].getName().matches("Image_\\d+\\.png"));
        assertEquals(30, BitmapFactory.decodeFile(saved[before].getPath()).getWidth());

        imageSet.imageSetTask(bitmap, ImageSet.SHARE_IMG_TASK);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser, and its stream Uri is a file path that
        // decodes back to the 20-pixel height.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(20, BitmapFactory.decodeFile(stream.getPath()).getHeight());

        DeviceWallpaper.bitmap = null;
        imageSet.imageSetTask(bitmap, ImageSet.SET_WALLPAPER_IMG_TASK);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(DeviceWallpaper.bitmap);
        imageSet.imageSetTask(bitmap, ImageSet.SET_WALLPAPER_IMG_TASK);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Setting the wallpaper happens only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bitmap.sameAs(DeviceWallpaper.bitmap));

        // A null bitmap gives the not-found toast for this task too.
        imageSet.imageSetTask(null, ImageSet.SAVE_IMG_TASK);
        assertEquals(activity.getString(R.string.error_img_not_found), ShadowToast.getTextOfLatestToast());
    }
}
