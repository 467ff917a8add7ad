package stand.image.lib.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;

import stand.image.lib.imagetasklib.bitmaputils.BitmapLoader;
import stand.image.lib.imagetasklib.bitmaputils.UriToUrl;

/**
 * Crops the image of the intent's data to the screen's proportions, centred, writes it as JPEG to
 * the file Uri in MediaStore.EXTRA_OUTPUT and returns that Uri; RESULT_CANCELED when the image
 * can't be read or written.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The output must be a file Uri, because its path is opened as a file.
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            Bitmap bitmap = new BitmapLoader().load(this, new int[]{metrics.widthPixels, metrics.heightPixels},
                    UriToUrl.get(this, getIntent().getData()));
            // This is the widest crop with the screen's shape that fits. For example, a 2400x2400
            // picture on a 1080x1920 screen gives min(2400, 2400*1080/1920 = 1350) = 1350.
            int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * metrics.widthPixels / metrics.heightPixels);
            // 1350*1920/1080 = 2400. Integer division can put the ratio off by a pixel.
            int height = width * metrics.heightPixels / metrics.widthPixels;
            // Half the spare width and height on each side centres the crop. In the example the
            // offsets are (2400-1350)/2 = 525 and 0.
            Bitmap crop = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                    (bitmap.getHeight() - height) / 2, width, height);
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        // All the work is done in onCreate, so the activity never shows a UI.
        finish();
    }
}
