/*
 * Each intent handed to this IntentService is handled on its worker thread by enqueueing a new,
 * empty intent on WallpaperChangedIntentService, so the incoming intent's extras are dropped.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class LiveWallpaperCheckerService extends IntentService
{
    private static String logTag = "LiveWallpaperService";

    public LiveWallpaperCheckerService()
    {
        super("LiveWallpaperCheckerService");
        Log.d(logTag, "Live Wallpaper service was created");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        WallpaperChangedIntentService.enqueueWallpaperChanged(this, new Intent());
    }
}
