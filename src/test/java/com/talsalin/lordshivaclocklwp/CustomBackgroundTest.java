/*
 * Robolectric tests of choosing one's own picture as the background from the settings screen. They
 * cover the storage permission request, the gallery pick and the crop, and they check the saved
 * flag, the preview and the wallpaper's drawn frame. Every test starts with a wallpaper Frame that
 * has been told it is hidden, and with the settings screen opened over it. Activity results are
 * delivered by hand through the settings activity's shadow.
 */
package com.talsalin.lordshivaclocklwp;

import static com.talsalin.lordshivaclocklwp.SettingsTest.preview;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.talsalin.lordshivaclocklwp.util.CommonPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stand.image.lib.cropimage.CropImageActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomBackgroundTest {

    /**
     * These are passed back as the permissions in each simulated request result.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Distinct channel values, so the checks can tell red, green and blue apart.
     */
    static final int COLOR = Color.rgb(200, 40, 120);

    Frame frame;
    ActivityController<SettingsActivity> settings;
    ShadowActivity shadow;
    CommonPreferences preferences;

    @Before
    public void openSettingsOverTheWallpaper() {
        frame = new Frame().show();
        frame.engine.onVisibilityChanged(false);
        settings = LaunchApp.openSettings();
        shadow = shadowOf(settings.get());
        // A second CommonPreferences reads the same "settings" store that the screen writes to.
        preferences = new CommonPreferences(settings.get());
    }

    /** A picture of the gallery, 2400 pixels square, larger than the 1080x1920 screen. */
    Uri picture() throws Exception {
        File file = new File(settings.get().getCacheDir(), "picked.png");
        // 2400 square against a 1080x1920 screen: the crop keeps the full height and a width of
        // 2400*1080/1920 = 1350, centred.
        Bitmap bitmap = Bitmap.createBitmap(2400, 2400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(COLOR);
        FileOutputStream out = new FileOutputStream(file);
        // PNG at 100 is lossless, so the source file still holds exactly COLOR.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    static void assertNear(int expected, int actual) {
        // A tolerance of 4 per channel absorbs the rounding from the JPEG the crop writes at
        // quality 90.
        assertEquals(Color.red(expected), Color.red(actual), 4);
        assertEquals(Color.green(expected), Color.green(actual), 4);
        assertEquals(Color.blue(expected), Color.blue(actual), 4);
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedToTheScreenAndShown() throws Exception {
        settings.get().findViewById(R.id.layoutMybg).performClick();
        // With no permission held, Robolectric records the permission request as a started
        // activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        // Request code 200 is the one the settings screen answers; with both permissions granted
        // it goes on to open the gallery.
        settings.get().onRequestPermissionsResult(200, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());

        // Pausing and resuming around the results mirrors the settings screen being covered by the
        // gallery and the cropper.
        settings.pause();
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture()));
        Intent crop = shadow.getNextStartedActivity();
        // CropImageActivity does all its work in onCreate and finishes, so its result can be
        // passed straight back.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        assertTrue(cropper.isFinishing());
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        settings.resume();

        BitmapFactory.Options cropped = new BitmapFactory.Options();
        cropped.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Constant.CROPPED_IMAGE_FILEPATH, cropped);
        // 1350/2400 = 0.5625, the same as 1080/1920.
        assertEquals(1080f / 1920, (float) cropped.outWidth / cropped.outHeight, 0.01f);
        assertTrue(preferences.getBGPref());
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.imgMybg).getVisibility());
        assertNear(COLOR, preview(settings.get(), R.id.imgMybg).getPixel(100, 100));
        // After the frame advances, the wallpaper's bitmap near its corner shows the picked
        // colour.
        frame.next();
        assertNear(COLOR, frame.bitmap.getPixel(5, 5));
    }

    @Test
    public void aDeniedPermissionOrACancelledGalleryChangesNothing() {
        settings.get().findViewById(R.id.layoutMybg).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        settings.get().onRequestPermissionsResult(200, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A denial starts nothing, neither the gallery nor a second request.
        assertNull(shadow.getNextStartedActivity());

        // Once the permissions are held the gallery opens at once.
        shadowOf(settings.get().getApplication()).grantPermissions(STORAGE);
        settings.get().findViewById(R.id.layoutMybg).performClick();
        Intent gallery = shadow.getNextStartedActivity();
        // A cancelled pick starts no crop and leaves the custom flag off.
        shadow.receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        assertFalse(preferences.getBGPref());
    }

    @Test
    public void aCropWithoutDataOrAnUnreadablePictureShowsNoBackground() throws Exception {
        // Request code 2 is treated as the crop's result here; a cancel with no data must not turn
        // the flag on.
        settings.get().onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertFalse(preferences.getBGPref());

        // No provider answers this Uri under Robolectric, so UriToUrl throws and the cropper
        // reports RESULT_CANCELED.
        Uri unreadable = Uri.parse("content://media/external/images/media/7");
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class,
                new Intent().setData(unreadable).putExtra(MediaStore.EXTRA_OUTPUT, picture())).create().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());

        // An OK result pointing at a picture that can't be read gives the not-found toast, and the
        // preview keeps the built-in bg1.png, which is background index 0.
        settings.get().onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, unreadable));
        assertEquals(settings.get().getString(R.string.error_img_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(Frame.image("bg1.png").sameAs(preview(settings.get(), R.id.imgbackground)));
    }
}
