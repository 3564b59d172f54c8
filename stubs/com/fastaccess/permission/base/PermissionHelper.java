/*
 * Stand-in for the permission walkthrough library (com.fastaccess.permission, not served): the
 * permission checks and requests of the walkthrough's base activity, its field l.
 */
package com.fastaccess.permission.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /** Asks for the permission (again). */
    public void a(String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
    }

    /** True while the permission is not granted. WRITE_SETTINGS is granted by its settings screen. */
    public boolean b(String permission) {
        if (Manifest.permission.WRITE_SETTINGS.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return !Settings.System.canWrite(activity);
        }
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /** True where Android says a rationale should be shown before asking again. */
    public boolean c(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
