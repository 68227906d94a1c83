/*
 * A scheduled job that compares the system and lock screen wallpaper ids reported by
 * WallpaperManager with the ids kept in LocalData. It runs WallpaperSaveDelegate only when one of
 * them differs. The save runs on its own HandlerThread, which ends the job through jobFinished
 * when the save returns; with no change, the job is finished right away. Plain start commands are
 * answered with START_NOT_STICKY.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.service;

import android.app.WallpaperManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.LocalData;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperSaveDelegate;

public class CheckForNewWallpaperService extends JobService {

    private static final String LOG_TAG = "CheckForNewWallpaperSer";

    public CheckForNewWallpaperService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(LOG_TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "Service destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system will not recreate the service to redeliver this
        // command after it is killed.
        return START_NOT_STICKY;
    }

    /**
     * Compares the current system and lock screen wallpaper ids with the stored ones. Any
     * difference starts a save on a new background thread, off the main thread where this method
     * is called. The job is finished, and the thread quits, once the save is done.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.i(LOG_TAG, "on start job: " + params.getJobId());
        Log.d(LOG_TAG, "Checking wallpaper id");
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        int systemWallpaperId = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
        int savedSystemWallpaperId = LocalData.getInstance(this).getSystemWallpaperId();
        int systemLockScreenId = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_LOCK);
        int savedLockScreenSystemId = LocalData.getInstance(this).getSystemLockScreenWallpaperId();
        Log.d(LOG_TAG,
                "Current system id: " + systemWallpaperId + " saved: " + savedSystemWallpaperId);
        Log.d(LOG_TAG,
                "Current lock screen id: " + systemLockScreenId + " saved: " + savedLockScreenSystemId);
        // Either id differing is enough: saved system 5 against current 5, with saved lock 5
        // against current 7, still triggers a save.
        if (savedSystemWallpaperId != systemWallpaperId || systemLockScreenId != savedLockScreenSystemId) {
            Log.d(LOG_TAG, "Saving current");
            final HandlerThread handlerThread = new HandlerThread("saverThread");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Null is passed where WallpaperChangedIntentService hands the same save the
                    // extras of its intent.
                    new WallpaperSaveDelegate().save(CheckForNewWallpaperService.this, null);
                    // False asks the system not to reschedule the job.
                    jobFinished(params, false);
                    handlerThread.quit();
                }
            });
        } else {
            jobFinished(params, false);
        }
        // True tells JobScheduler the work may still be running, so the job stays open until
        // jobFinished is called, which both branches above do.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(LOG_TAG, "on stop job: " + params.getJobId());
        // Returning false asks the system not to retry the job when it is stopped early.
        return false;
    }
}
