package stand.image.lib.imagetasklib.bitmaputils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The file path behind a file Uri or a media store content Uri.
 */
public class UriToUrl {

    public static String get(Context context, Uri uri) {
        // A file Uri already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A Uri that no provider answers gives no cursor and throws here.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            // An empty cursor makes getString throw.
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            // Closed even when getString throws.
            cursor.close();
        }
    }

    public static void deleteUri(Context context, Uri uri) {
        // A failed delete is ignored.
        new File(get(context, uri)).delete();
    }
}
