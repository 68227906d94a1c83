/*
 * Schedules and cancels two periodic JobScheduler jobs through the application context: an
 * auto-save job that runs CheckForNewWallpaperService and a clean job that runs
 * CleanFilesJobService. Both schedule methods do nothing below Lollipop or when the scheduler is
 * null. They also return early when a pending job with the same id exists, so repeated calls do
 * not add duplicates. The auto-save job is scheduled only while the stored autosave setting is on,
 * and cancelAutoSave removes it by id. Every method reads WallpaperSaverApplication's static
 * context, so that class's onCreate must have run first.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.LocalData;
import dk.pellatix.apps.WallpaperSaverFree.controller.service.CheckForNewWallpaperService;
import dk.pellatix.apps.WallpaperSaverFree.controller.service.CleanFilesJobService;

/**
 * This delegate class will schedule the JobService.
 */
public class JobDelegate {
    /**
     * The duplicate checks and cancel match jobs on these values alone, so each job must keep a
     * distinct id.
     */
    public static final int JOB_ID_AUTO_SAVE = 17895432;
    public static final int JOB_ID_CLEAN = 874516;

    public static void scheduleAutoSave() {
        Log.d("JobDelegate", "Schedule auto save start");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // When autosave is off this only skips scheduling and leaves an already scheduled job
            // in place; removing it is cancelAutoSave's job.
            if (!LocalData.getInstance(WallpaperSaverApplication.getAppContext()).isAutosave()) {
                return;
            }
            JobScheduler scheduler = (JobScheduler) WallpaperSaverApplication.getAppContext()
                    .getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
                    if (jobInfo.getId() == JOB_ID_AUTO_SAVE) {
                        Log.d("JobDelegate", "Auto save job already scheduled");
                        return;
                    }
                }
                // The period is AlarmManager.INTERVAL_FIFTEEN_MINUTES divided by 15, that is
                // 900000 ms / 15 = 60000 ms. setPersisted(true) keeps the job across device
                // reboots.
                JobInfo.Builder builder =
                        new JobInfo.Builder(
                                JOB_ID_AUTO_SAVE,
                                new ComponentName(
                                        WallpaperSaverApplication.getAppContext(),
                                        CheckForNewWallpaperService.class
                                )
                        ).setPersisted(true)
                                .setPeriodic(AlarmManager.INTERVAL_FIFTEEN_MINUTES/15);
                Log.d("JobDelegate", "Scheduling auto save job");
                // A RESULT_FAILURE is only logged, and the method returns normally either way.
                int schedule = scheduler.schedule(builder.build());
                if (schedule == JobScheduler.RESULT_FAILURE) {
                    Log.e("JobDelegate", "Failed to schedule job service: " + JOB_ID_AUTO_SAVE);
                }
            } else {
                Log.d("JobDelegate", "Scheduler was NULL");
            }
        }
    }

    public static void cancelAutoSave() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) WallpaperSaverApplication.getAppContext()
                    .getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                // The pending jobs are logged before and after the cancel, so the log shows
                // whether the auto-save id was removed.
                Log.d("JobDelegate", "Running: " + scheduler.getAllPendingJobs().toString());
                scheduler.cancel(JOB_ID_AUTO_SAVE);
                Log.d("JobDelegate", "Running: " + scheduler.getAllPendingJobs().toString());
            }
        }
    }

    public static void scheduleCleanJob() {
        Log.d("JobDelegate", "Schedule clean job start");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) WallpaperSaverApplication.getAppContext()
                    .getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null) {
                for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
                    if (jobInfo.getId() == JOB_ID_CLEAN) {
                        Log.d("JobDelegate", "Clean job already scheduled");
                        return;
                    }
                }
                // Repeats every AlarmManager.INTERVAL_HALF_DAY, which is 12 hours, and stays
                // scheduled across reboots.
                JobInfo.Builder builder =
                        new JobInfo.Builder(
                                JOB_ID_CLEAN,
                                new ComponentName(
                                        WallpaperSaverApplication.getAppContext(),
                                        CleanFilesJobService.class
                                )
                        ).setPersisted(true)
                                .setPeriodic(AlarmManager.INTERVAL_HALF_DAY);
                Log.d("JobDelegate", "Scheduling clean job");
                int schedule = scheduler.schedule(builder.build());
                if (schedule == JobScheduler.RESULT_FAILURE) {
                    Log.e("JobDelegate", "Failed to schedule job service: " + JOB_ID_CLEAN);
                }
            } else {
                Log.d("JobDelegate", "Scheduler was NULL");
            }
        }
    }
}
