package dk.pellatix.apps.WallpaperSaverFree.controller;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

/**
 * A helper for runtime permission handling.
 */
public class PermissionHelper {

    /**
     * Check if permission is granted for a specific requested permission.
     *
     * @param permissionString <uses-permission ... /> permission to check.
     * @return true if permission is already granted.
     */
    public static boolean isPermissionGranted(String permissionString) {
        // Logs an error for every permission that is missing.
        if (ContextCompat.checkSelfPermission(WallpaperSaverApplication.getAppContext(), permissionString)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e("PermissionHelper", permissionString + " not granted");
            return false;
        }
        return true;
    }

    /**
     * Check or Request a list of permissions.
     * If one of the permissions has not been granted this function will request the permissions of the list.
     *
     * <p>
     * Example:
     * boolean granted = PermissionHelper.requestPermissions(permissionList, 1001, this);
     * if (granted) {
     * //All permissions was already granted. Use the api
     * } else {
     * //The application will now ask for the permissions.
     * }
     *
     * @param permissions <uses-permission ... /> permissions to check or request.
     * @param code        request code used by android when requesting permission. This will be the same code received on the callback from the activity.
     * @param activity    the activity that requires the permissions.
     * @return true if all permissions was already granted.
     */
    public static boolean requestPermissions(ArrayList<String> permissions, int code, Activity activity) {
        // An empty list returns true without requesting anything.
        for (String permission : permissions) {
            if (isPermissionGranted(permission)) {
                Log.d("PermissionHelper", permission + " was already granted");
                continue;
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                requestPermissionsFromActivity(permissions, code, activity);
            } else {
                Log.d("PermissionHelper", "Requesting " + permission + " permission");
                requestPermissionsFromActivity(permissions, code, activity);
            }
            // False means a request is now pending. The outcome arrives later through the
            // activity's permission callback with the same code.
            return false;
        }
        return true;
    }

    private static void requestPermissionsFromActivity(ArrayList<String> permissions, int code, Activity activity) {
        // The result is delivered to the given activity under this request code.
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), code);
    }
}
