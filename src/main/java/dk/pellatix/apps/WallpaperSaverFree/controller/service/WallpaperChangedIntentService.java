/*
 * Queued background work that runs WallpaperSaveDelegate with the extras of each enqueued intent,
 * through JobIntentService.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperSaveDelegate;

public class WallpaperChangedIntentService extends JobIntentService {
    public WallpaperChangedIntentService() {
    }

    public static void enqueueWallpaperChanged(Context context, Intent work) {
        // All callers share the fixed job id 3241; JobIntentService expects every enqueue for this
        // class to use the same id.
        enqueueWork(context, WallpaperChangedIntentService.class, 3241, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d("WpChangedIntentService", "Handling intent for wallpaper changed intent service");
        Bundle extras = intent.getExtras();
        new WallpaperSaveDelegate().save(this, extras);
    }




}
