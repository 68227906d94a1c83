/*
 * Sets up two repeating ELAPSED_REALTIME alarms that start services: LiveWallpaperCheckerService
 * about every 25 seconds and TempFolderCleanupService about every half day, both first firing
 * after 5 seconds. unschedule cancels only the checker alarm; the cleanup alarm stays.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;

import dk.pellatix.apps.WallpaperSaverFree.controller.service.LiveWallpaperCheckerService;
import dk.pellatix.apps.WallpaperSaverFree.controller.service.TempFolderCleanupService;

public class WallpaperScheduler {

    private static int initialDelaySeconds = 5;
    private static int intervalSeconds = 25;

    public static void schedule(Context context) {
        Log.d("Scheduler", "scheduling the services");
        PendingIntent pendingIntent = createCheckerIntent(context);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Times are in milliseconds: the first run is at now + 5 * 1000 = 5000 ms, then every 25 *
        // 1000 = 25000 ms. The system may shift inexact alarms, and ELAPSED_REALTIME alarms do not
        // wake a sleeping device.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + initialDelaySeconds * DateUtils.SECOND_IN_MILLIS, intervalSeconds * DateUtils.SECOND_IN_MILLIS, pendingIntent);

        //Also schedule cleanup service
        PendingIntent cleanupIntent = createCleanupIntent(context);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + initialDelaySeconds * DateUtils.SECOND_IN_MILLIS, AlarmManager.INTERVAL_HALF_DAY, cleanupIntent);

    }


    public static void unschedule(Context context) {
        PendingIntent pendingIntent = createCheckerIntent(context);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    private static PendingIntent createCleanupIntent(Context context) {
        Intent cleanupService = new Intent(context, TempFolderCleanupService.class);
        // Request code 0 is shared with the checker, but the different service class keeps the
        // PendingIntents distinct. FLAG_CANCEL_CURRENT replaces the previous one on each schedule.
        return PendingIntent.getService(context, 0, cleanupService, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent createCheckerIntent(Context context) {
        Intent livewallpaperIntent = new Intent(context, LiveWallpaperCheckerService.class);
        // FLAG_UPDATE_CURRENT keeps an equal PendingIntent, which lets unschedule match the alarm set
        // by schedule.
        return PendingIntent.getService(context, 0, livewallpaperIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


}
