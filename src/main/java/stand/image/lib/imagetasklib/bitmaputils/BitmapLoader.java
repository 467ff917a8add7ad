package stand.image.lib.imagetasklib.bitmaputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file, scaled down by powers of two while it stays at least the screen's size.
 */
public class BitmapLoader {

    public Bitmap load(Context context, int[] screenSize, String url) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, with no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image still covers the screen both ways. For
        // example, 4000x4000 on 1080x1920 stops at 2 and decodes at 2000x2000.
        while (options.outWidth / (options.inSampleSize * 2) >= screenSize[0]
                && options.outHeight / (options.inSampleSize * 2) >= screenSize[1]) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // An undecodable file returns null here.
        return BitmapFactory.decodeFile(url, options);
    }
}
