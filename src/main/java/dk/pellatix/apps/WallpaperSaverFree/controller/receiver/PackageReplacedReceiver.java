/*
 * Reacts to the app's own package being replaced. When neither the current nor the old lock screen
 * hash is stored and external storage write permission is granted, it enqueues a wallpaper save
 * through WallpaperChangedIntentService; otherwise it only logs.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import dk.pellatix.apps.WallpaperSaverFree.controller.PermissionHelper;
import dk.pellatix.apps.WallpaperSaverFree.controller.service.WallpaperChangedIntentService;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.LocalData;

public class PackageReplacedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The null check comes first, so a broadcast without an action is ignored instead of
        // throwing.
        if (action != null && action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // Any stored hash, current or old, ends the handling here; only a fully empty lock
            // screen record leads on to the permission check.
            if (LocalData.getInstance(context).getLockScreenHash().isEmpty() && LocalData
                    .getInstance(context)
                    .getOldLockScreenHash()
                    .isEmpty()) {
                if (PermissionHelper.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.d("PackageReplacedReceiver", "Starting wallpaper changed intent because of missing lock screen");
                    WallpaperChangedIntentService.enqueueWallpaperChanged(context, new Intent());
                } else {
                    Log.d("PackageReplacedReceiver", "Permission was not given while wanting to update after upgrade");
                }
            }
        }
    }
}
