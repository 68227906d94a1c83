/*
 * On each intent, handled on the IntentService worker thread, old temp files are cleared through
 * WallpaperSharer. The intent's content is never read; this is the same work CleanFilesJobService
 * runs as a job.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperSharer;

public class TempFolderCleanupService extends IntentService
{
    private static String logTag = "TempFolderCleanupServ";

    public TempFolderCleanupService()
    {
        super("TempFolderCleanupService");
        Log.d(logTag, "TempFolderCleanupService was created");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Log.d(logTag, "Handling intent in TempFolderCleanupService");
        WallpaperSharer.clearOldTempFiles();
    }
}
