/*
 * Checks and requests the runtime permissions for external-storage writes, the camera and coarse
 * location. Each check method returns true only when the permission is already granted. Otherwise
 * it asks the system for the permission, but only while shouldShowRequestPermissionRationale is
 * false, and returns false. The user's answer arrives later in the activity's
 * onRequestPermissionsResult, under the matching REQUEST_ code.
 */
package com.fenvotro.yuezan;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class PermissionUtil {

    /**
     * No method shown here passes this code.
     */
    public static  final  int REQUEST_STORAGE_LEGACY = 252;
    public static final int REQUEST_STORAGE = 253;
    public static final int REQUEST_CAMERA = 254;
    /**
     * Uses the same request path as checkStoragePermission but returns nothing, for callers that
     * only need the prompt.
     */
    public static void requestStoragePermission(final Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            }
        }
    }

    public static boolean checkCameraPermission(final Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        boolean hasPermission = false;
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale is due, this method neither requests the permission
            // nor explains it. The caller gets false and no dialog appears.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
        }
        else {
            // Logs the raw check result, which here equals PackageManager.PERMISSION_GRANTED (0).
            Log.i("xddpermission", "camera:" + ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA));
            hasPermission = true;
        }
        return hasPermission;
    }

    public static boolean checkLocationPermission(final Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean hasPermission = false;
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            }
        }
        else {
            Log.i("xddpermission", "camera:" + ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION));
            hasPermission = true;
        }
        return hasPermission;
    }

    public static boolean checkStoragePermission(final Activity activity) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasPermission = false;
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            }
        }
        else
            hasPermission = true;
        return hasPermission;
    }

    /**
     * This constant is declared after the methods, but as a static final field it is usable in
     * checkLocationPermission above. Its value is 252.
     */
    public static final  int REQUEST_LOCATION = 252;
}
