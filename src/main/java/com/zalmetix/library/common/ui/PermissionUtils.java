/*
 * Wraps runtime permission checks and requests, treating every permission as granted before
 * runtime permissions exist. needsPermissionRequest decides whether asking is worthwhile from
 * three things: the grant check, a shared-preferences flag set by setPermissionAsked, and the
 * system's rationale signal.
 */
package com.zalmetix.library.common.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.PermissionChecker;

import com.zalmetix.decatur.log.Log;

public class PermissionUtils {
    public static boolean isRuntimePermissionSupported() {
        // True from API 23, since LOLLIPOP_MR1 is API 22.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static void requestLocationPermission(Activity activity, int requestCode) {
        requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }

    public static void requestPermissions(Activity activity, String permissions[], int requestCode) {
        if (isRuntimePermissionSupported()) {
            // On older releases no request is made and no result callback arrives.
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public static boolean needsLocationPermissionRequest(Activity activity) {
        return needsPermissionRequest(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasPermission(Context context, final String permission) {
        boolean hasPermission = true;
        if (isRuntimePermissionSupported()) {
            try {

                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                // Apps targeting M or later use Context.checkSelfPermission, and lower targets use
                // the support library's PermissionChecker.
                boolean isMarshmallowOrMore = info.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M;

                if (isMarshmallowOrMore) {
                    hasPermission = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                } else {
                    hasPermission = PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Unreadable package info counts as not granted.
                Log.e(e);
                hasPermission = false;
            }
        }

        return hasPermission;
    }

    public static boolean hasLocationPermission(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasWriteStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return isRuntimePermissionSupported() ? activity.shouldShowRequestPermissionRationale(permission) : false;
    }

    public static void setLocationPermissionAsked(Context context) {
        setPermissionAsked(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void setPermissionAsked(Context context, String permission) {
        // The flag is keyed by the permission string itself; apply writes it asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(permission, true).apply();
    }

    public static boolean getSavedPermissionFlag(Context context, String permission) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(permission, false);
    }

    public static boolean needsPermissionRequest(Activity activity, String permission) {
        // Asks only when the permission is missing and either it was never asked for or a
        // rationale is wanted. After a denial with rationale off, flag true and rationale false
        // give false.
        return isRuntimePermissionSupported() && !hasPermission(activity, permission)
                && (!getSavedPermissionFlag(activity, permission) || shouldShowRationale(activity, permission));
    }
}
