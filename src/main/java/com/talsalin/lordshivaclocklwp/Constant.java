/*
 * Holds shared string constants: a store page link, the app folder name, its dot-prefixed hidden
 * form, and a crop image path under external storage built once at class load.
 */
package com.talsalin.lordshivaclocklwp;

import android.os.Environment;

public class Constant {

    public static String RATE_APP_LINK = "https://play.google.com/store/apps/details?id=" +
            "hindugodliveclock.godclockwallapaper.allgods";
    public static String appFolderName = "All God Clocks";
    public static String appFolderNameHidden = "/." + appFolderName;
    public static final String CROPPED_IMAGE_FILEPATH = Environment.getExternalStorageDirectory() + appFolderNameHidden + "/test.jpg";

}
