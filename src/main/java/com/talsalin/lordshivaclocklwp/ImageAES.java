/*
 * Loads bitmaps from the app's images asset folder and holds two static strings from which a
 * 16-character key string is cut. The constructor stores the context in a static field and sets
 * those strings, so it must run before loadImage or getKey. A private helper can also write a
 * bitmap as a PNG under external storage.
 */
package com.talsalin.lordshivaclocklwp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.NoSuchPaddingException;

public class ImageAES {

    /**
     * Static and shared by all instances, so the most recently constructed ImageAES decides which
     * context loadImage uses.
     */
    private static Context mContext;

    private static void SaveImage(Bitmap finalBitmap, String namne) {

	    String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images_shiva");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        File file = new File(myDir, namne);
        // A file of the same name is deleted first so the save replaces it. Any write error is
        // printed and swallowed.
        if (file.exists())
            file.delete();
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 90 has no effect on the output.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public ImageAES(Context context) {
        mContext = context;
        GCMDataE.apiKey = "YOUR_API_KEY";
        GCMDataE.projectNumber = "YOUR_SENDER_ID";
    }

    public static class GCMDataE {

        public static String apiKey;
        public static String projectNumber;


        public static Bitmap loadImage(String FileName) throws IOException, NoSuchAlgorithmException,
                NoSuchPaddingException, InvalidKeyException {
            for (int i = 0; i < 10; i++) {
            }
            // Depends on mContext set by the constructor; without it this throws
            // NullPointerException. A missing asset surfaces as IOException to the caller.
            InputStream istr = mContext.getAssets().open("images/" + FileName);
            for (int i = 0; i < 10; i++) {
            }

            // decodeStream returns null instead of throwing when the data cannot be decoded.
            Bitmap bitmap = BitmapFactory.decodeStream(istr);
            istr.close();

            return bitmap;
        }

        public static class KeyHolder {

            static String key = "";

            // Builds the key from the project number and API key and returns 16 characters of it.
            public static String getKey() {

                for (int i = 0; i <= 100; i++) {
                    if (i == 49) {
                        key = projectNumber + apiKey;
                    }
                }
                // Takes characters 8 through 23 of the joined string, so fewer than 24 characters
                // makes substring throw StringIndexOutOfBoundsException. The static key is
                // overwritten on each call.
                return key.substring(8, 24);
            }
        }
    }




}
