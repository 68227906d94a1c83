/*
 * Shows the app's notifications: an in-progress "saving" notification and a result notification
 * that reports either a saved wallpaper or an error. Both use id 55555, so the result replaces the
 * saving notification. Before Lollipop the saving notification is animated by a background thread
 * that cycles drawable frames until a shared volatile flag is cleared. showSavingNotification
 * raises that flag, and showResultNotification or removeNotifications lowers it. The result
 * notification also carries intents: one to email an error report, one to open the main screen,
 * and one to undo through SetWallpaperService when a saved filename is recorded.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.ErrorLog;
import dk.pellatix.apps.WallpaperSaverFree.controller.service.SetWallpaperService;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;

import java.io.File;

/**
 * Helper class for displaying notifications to the user.
 */
public class NotificationsHelper {

    /**
     * Volatile because the animation thread reads these flags while other threads write them.
     * animationRunning drives animations started with setWallpaperOpCompleted false;
     * animationActive is only read in this class.
     */
    public static volatile boolean animationRunning = true, animationActive = true;

    /**
     * Show notification with the wallpaper that was saved. This enables the user to directly see that the operation was a success and optionally undo.
     */
    public static void showResultNotification(final Context appContext, Bitmap wallpaper) {

        // Clearing the flag ends a running saving animation before the result is posted. Otherwise
        // its thread could overwrite the result with another frame.
        animationRunning = false;

        // The channel id matches the channel that postNotification creates on Android O and newer.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "notify_wallpaper_changed");
        builder.setSmallIcon(R.drawable.ic_notification_anim0027).setAutoCancel(true);

        // NULL if the save didn't happen correct
        if (wallpaper == null) {
            Log.d("NotificationsHelper", "Wallpaper not saved");

            // If writing the log file fails, the full log text is appended to the email body
            // instead, after a run of blank lines.
            File logContentAsFile = ErrorLog.INSTANCE.writeToFile(appContext);

            String emailBody = appContext.getString(R.string.email_error_message) + "\n";
            if (logContentAsFile == null) {
                emailBody += "\n\n\n\n\n\n\nLOG:\n" + ErrorLog.INSTANCE.toString();
            }

            Log.d("NotificationsHelper", "Email Message: " + emailBody);

            Intent errorIntent = ErrorDialogHelper.createErrorReportIntent(appContext, appContext.getString(R.string.email_error_subject), emailBody, logContentAsFile);
            // Tapping the error notification opens the report intent. FLAG_UPDATE_CURRENT replaces
            // the extras of any earlier pending intent with request code 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, errorIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_stat_alerts_and_states_warning))
                    .setContentTitle(appContext.getString(R.string.wallpaperNotificationSaveErrorTitle))
                    .setContentText(appContext.getString(R.string.wallpaperNotificationSaveErrorContent))
                    .setContentIntent(pendingIntent);
        } else {
            Log.d("NotificationsHelper", "Wallpaper saved");

            // create an open app intent
            Intent intent = new Intent(appContext, MainActivity.class);
            // NEW_TASK is needed because the activity is started from a notification outside any
            // activity; CLEAR_TASK starts it fresh.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("sendNotificationOpenAnalyticsHit", true);
            intent.putExtra("showIABDialog", false);
            PendingIntent openAppIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The filename is "" when no save name was recorded. There is then nothing to undo to,
            // and no undo action is added.
            String filename = PreferenceManager.getDefaultSharedPreferences(appContext).getString(appContext.getString(R.string.KEY_LAST_WALLPAPER_SAVED_FILENAME), "");

            Intent undoServiceIntent = new Intent(appContext, SetWallpaperService.class);
            undoServiceIntent.putExtra(appContext.getString(R.string.KEYWORD_INTENT_FILENAME), filename);
            undoServiceIntent.putExtra("notificationUndoFeature", true);
            // Request code 1 keeps this service pending intent separate from the activity one with
            // code 0.
            PendingIntent startIntent = PendingIntent.getService(appContext, 1, undoServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The large icon is a scaled copy of the saved wallpaper from createLargeIcon.
            builder.setLargeIcon(createLargeIcon(appContext, wallpaper))
                    .setContentTitle(appContext.getString(R.string.wallpaperNotificationTitle))
                    .setContentText(appContext.getString(R.string.wallpaperNotificationContent))
                    .setContentIntent(openAppIntent)
                    .setTicker(appContext.getString(R.string.wallpaperNotificationTitle));

            // With an empty filename the undo intent is still built but never attached.
            if (!filename.equals("")) {
                Log.d("NotificationsHelper", "Adding action");
                builder.addAction(
                        R.drawable.ic_stat_content_undo,
                        appContext.getString(R.string.wallpaperNotificationUndoDesc),
                        startIntent
                );
            }
        }
        // Both branches meet here, so a success or an error is posted under the same id.
        postNotification(appContext, builder.build());
    }

    /**
     * Display a notification showing that the app is currently saving a wallpaper.
     */
    public static void showSavingNotification(final Context context) {
        Log.d("NotificationsHelper", "Showing saving wallpaper notification");

        // Setting the flag keeps a new animation thread looping until a result or a removal clears
        // it.
        animationRunning = true;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notify_wallpaper_changed");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        builder.setSmallIcon(R.drawable.animated_notification_icon).setAutoCancel(true)
                .setContentTitle(context.getString(R.string.wallpaperNotificationSavingContent));

        // Passing false ties the animation loop to animationRunning rather than animationActive.
        NotificationsHelper.showNotification(context, builder, manager, false, 55555);
    }

    /**
     * Before Lollipop the notification is animated frame by frame on a new thread. From Lollipop
     * on it is posted once with its static builder state.
     */
    public static void showNotification(final Context context, NotificationCompat.Builder builder, NotificationManager manager, boolean setWallpaperOpCompleted, int notificationId) {
        if (isPreLollipop()) {
            // there is no animation in Lollipop and newer
            startAnimation(context, builder, manager, setWallpaperOpCompleted, notificationId);
        } else {
            manager.notify(notificationId, builder.build());
        }
    }

    private static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static void startAnimation(final Context context, final NotificationCompat.Builder builder, final NotificationManager manager, final boolean setWallpaperOpCompleted, final int notificationId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TypedArray typedArray = context.getResources().obtainTypedArray(R.array.notif_anim_drawables);
                // With setWallpaperOpCompleted true the loop runs while animationActive holds;
                // with false it runs while animationRunning holds. For example, once
                // showResultNotification sets animationRunning false, a saving animation stops
                // within one frame.
                while ((animationActive && setWallpaperOpCompleted) || (!setWallpaperOpCompleted && animationRunning)) {
                    for (int i = 0; i < typedArray.length(); i++) {
                        // Each frame is decoded again on every pass of the loop.
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), typedArray.getResourceId(i, -1)));
                        builder.setSmallIcon(typedArray.getResourceId(i, -1));
                        // Checked after the icons are set but before notify, so no frame is posted
                        // once the controlling flag has been cleared.
                        if ((!animationActive && setWallpaperOpCompleted) || (!setWallpaperOpCompleted && !animationRunning)) {
                            break;
                        }
                        manager.notify(notificationId, builder.build());

                        try {
                            // 40 ms per frame gives about 25 frames per second.
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            Log.d("NotificationsHelper", "sleep failure");
                        }
                    }
                }
                // The TypedArray is released only after the loop has ended.
                typedArray.recycle();
            }
        }).start();
    }

    /**
     * Removes current notifications
     */
    public static void removeNotifications(Context appContext) {
        Log.d("NotificationsHelper", "Removing notifications");
        // Clearing the flag before cancelAll stops the animation thread from posting a frame again
        // after the cancel.
        animationRunning = false;
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * Actually post the notification
     */
    private static void postNotification(Context appContext, Notification notification) {
        Log.d("NotificationsHelper", "Show notification");
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; creating a channel that already exists
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "notify_wallpaper_changed", "Saving new wallpaper", NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        manager.notify(55555, notification);
    }

    /**
     * Turns a plain bitmap into a large icon
     */
    private static Bitmap createLargeIcon(final Context context, Bitmap originalImage) {
        Log.d("NotificationsHelper", "Bitmap to icon");
        // Keeps the wallpaper's aspect ratio: the shorter side gets the system icon size and the
        // longer side grows in proportion.
        int scrHeight = originalImage.getHeight();
        int scrWidth = originalImage.getWidth();

        int iconWidth = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int iconHeight = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);

        if (scrWidth < scrHeight) {
            // Example: a 1080x1920 portrait image with a 64x64 icon size gives iconHeight = 64 *
            // 1920 / 1080 = 113.7, truncated to 113. The result is 64x113.
            iconHeight = (int) ((double) iconHeight * scrHeight / scrWidth);
        } else {
            // A landscape or square image instead keeps the icon height and widens the width in
            // proportion.
            iconWidth = (int) ((double) iconWidth * scrWidth / scrHeight);
        }
        return Bitmap.createScaledBitmap(originalImage, iconWidth, iconHeight, false);
    }
}
