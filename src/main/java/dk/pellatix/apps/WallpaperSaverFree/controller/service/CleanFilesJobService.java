/*
 * A scheduled job that deletes old temp files through WallpaperSharer synchronously inside
 * onStartJob, then marks the job finished without a reschedule.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperSharer;

public class CleanFilesJobService extends JobService {

    private static final String LOG_TAG = "CleanFilesJobService";

    public CleanFilesJobService() {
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
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(LOG_TAG, "on start job: " + params.getJobId());
        WallpaperSharer.clearOldTempFiles();
        jobFinished(params, false);
        // The work is already done when this returns, so true only covers the time until the
        // jobFinished call above. False from onStopJob means no retry if the job is stopped.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(LOG_TAG, "on stop job: " + params.getJobId());
        return false;
    }
}
