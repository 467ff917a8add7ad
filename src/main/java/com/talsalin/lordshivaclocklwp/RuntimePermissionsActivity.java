package com.talsalin.lordshivaclocklwp;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Asks Android for runtime permissions and answers through onPermissionsGranted or
 * onPermissionsDenied with the request code.
 */
public abstract class RuntimePermissionsActivity extends Activity {

    /**
     * Calls back granted at once when every permission is held already, else asks for them.
     */
    public void requestAppPermissions(String[] permissions, int requestCode) {
        // At the first missing permission the whole set is requested, and the answer comes through
        // onRequestPermissionsResult.
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, requestCode);
                return;
            }
        }
        // An empty array holds nothing to ask for, so it counts as granted.
        onPermissionsGranted(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was cancelled.
        boolean granted = grantResults.length > 0;
        // A single denied result makes the whole request denied.
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDenied(requestCode);
        }
    }

    public abstract void onPermissionsGranted(int requestCode);

    public abstract void onPermissionsDenied(int requestCode);
}
