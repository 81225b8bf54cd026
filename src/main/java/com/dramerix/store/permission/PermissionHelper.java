/*
 * Checks and requests Android runtime permissions for an Activity. hasPermission treats a
 * permission as granted unless both the app's target SDK and the device are at API 23 or later.
 * requestPermission uses it to drop granted or empty entries, then asks the system for the rest in
 * one request, whose result returns to the Activity under the given code.
 */
package com.dramerix.store.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    public static final int REQUEST_READ_PHONE_STATE = 112;
    public static final int REQUEST_APK_INSTALL = 113;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 111;
    /**
     * A null or empty name counts as granted, so callers can pass arrays with unused null slots.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return true;
        }
        boolean isPermission = true;
        int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (targetSdkVersion >= 23 && sdkVersion >= 23) {
            int permissionState = ContextCompat.checkSelfPermission(activity, permission);
            isPermission = permissionState == PackageManager.PERMISSION_GRANTED;
        }
        return isPermission;
    }
    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        if (permissions.length == 0) {
            return;
        }
        // Example: {READ_PHONE_STATE, null} with phone state denied requests only
        // READ_PHONE_STATE; if every entry is granted or empty, no request is made.
        List<String> requestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                requestPermissions.add(permission);
            }
        }
        if (requestPermissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, requestPermissions.toArray(new String[requestPermissions.size()]), requestCode);
        }
    }
}
