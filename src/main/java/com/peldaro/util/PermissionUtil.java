package com.peldaro.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * checkSelfPermission exists only from API 23, so every call to it is preceded by an isMNC check.
 */
@TargetApi(Build.VERSION_CODES.M)
public abstract class PermissionUtil {

    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @see Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasSelfPermission(Activity context, String[] permissions) {
        // Below API 23 permissions are granted at install time, so the check always passes.
        if (!isMNC()) return true;
        // Every permission must be granted; the first denied one returns false, and an empty array
        // returns true.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasSelfPermission(Context context, String[] permissions) {
        if (!isMNC()) return true;
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 使用之前应该判断当前平台是否在6.0以上,
     * 如果不是则不需要动态请求权限
     */
    public static boolean hasSelfPermission(Activity context, String permission) {
        if (!isMNC()) return true;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 当前是否6.0+
     * 6.0 对应Android 23
     */
    public static boolean isMNC() {
        // Build.VERSION_CODES.M is API level 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
