package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.widget.Toast;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.exception.FileNameNotEncodedException;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Wallpaper Setting class.
 * Sets Wallpaper by copying file to the current wallpaper folder and sets it as a wallpaper from
 * there, as described by the chosen File Name.
 */
public class WallpaperSetter {
    /**
     * SYSTEM and LOCK_SCREEN each map to one WallpaperManager flag and BOTH to the two combined.
     * Below Android N the target has no effect.
     */
    public enum WallpaperTarget {SYSTEM, LOCK_SCREEN, BOTH}

    /**
     * This field is static and shared by every task. Results are reported only while it is
     * non-null, and it stays set until replaced.
     */
    private static MainActivity activity;

    /**
     * Pass null to stop results reaching any activity.
     */
    public static void setActivity(MainActivity activityToSet) {
        activity = activityToSet;
    }

    /**
     * setLockScreenWallpaper
     * Deletes the current lock screen file, restores the stored hash of the old lock screen and
     * sets the old lock screen image as the lock screen wallpaper.
     *
     * @param context the context used to access storage and the wallpaper manager
     */
    public static void setLockScreenWallpaper(Context context) {
        String lockPath = FileNameCodec.getLockPath(context);
        File lockScreenFile = new File(lockPath);

        // The file is deleted and the hash restored right away, before the image is applied on a
        // background thread. Both therefore happen even if applying the image fails.
        if(lockScreenFile.exists()){
            lockScreenFile.delete();
        }

        String oldLockScreenHash = LocalData.getInstance(context).getOldLockScreenHash();
        LocalData.getInstance(context).setLockScreenHash(oldLockScreenHash);

        // The task copies the old lock file into the current wallpaper file and sets the lock
        // screen from that copy.
        new SetWallpaperTask(FileNameCodec.getOldLockPath(context), context, WallpaperTarget.LOCK_SCREEN).execute();
    }

    /**
     * setWallpaper
     * This method is used to set Wallpapers. There are two types of Wallpaper to be set: image
     * and live. If the file name contains the q tag with the value 'std' then the image at
     * the given file path will be set as the wallpaper.
     * If the q tag instead is 'live' then a live wallpaper will be set based on the information
     * provided by the id and m tags.
     * If the q tag is given another value, the method will result in an error message.
     * When an image has been set the notifications are removed and the activity is told about
     * the result.
     *
     * @param filePath      the path of the wallpaper image file
     * @param context       the context used to set the wallpaper
     * @param wallpaperName the encoded wallpaper file name
     * @param target        the screen or screens to set the image on
     */
    public static void setWallpaper(String filePath, Context context, String wallpaperName, WallpaperTarget target) {
        HashMap<String, String> nameElements;
        try {
            nameElements = FileNameCodec.decodeName(wallpaperName);
        } catch (FileNameNotEncodedException fnee) {
            fnee.printStackTrace();
            // A name that cannot be decoded has no q tag, so it reaches the error dialog below.
            nameElements = new HashMap<String, String>();
        }

        String quality = nameElements.get("q");
        String id = nameElements.get("id");
        String mode = nameElements.get("m");
        // The constant is on the left so a missing q tag reaches the error dialog instead of
        // throwing.
        if ("std".equals(quality)) {
            new SetWallpaperTask(filePath, context, target).execute();
        } else if ("live".equals(quality)) {
            // The id tag is used as the package name and the m tag as the service name.
            openLiveWallpaper(context, id, mode);
        }
        else{
            ErrorDialogHelper.showMessageWithDetails(context, context.getString(
                    R.string.error_default_title), context.getString(
                    R.string.error_default_message_without_error_code) +
                    "ERROR IN WALLPAPER FILE NAME FORMAT", true, "filename: " + wallpaperName);
        }

        // This runs after all three branches, including the error one, and before the image task
        // has finished.
        Log.d("SetWallpaperHelper", "Setting Wallpaper: " + wallpaperName);
    }

    /**
     * This collapses the notification shade and open system dialogs.
     */
    public static void closeSystemDialogs(Context context) {
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeDialog);
    }

    /**
     * openLiveWallpaper
     * This method is used to handle Live Wallpaper opening from the Image Preview screen
     *
     * @param context  the context of the activity trying to set the wallpaper
     * @param packageName the package name for the live wallpaper found in the filename of the wallpaper
     * @param serviceName the service name for the live wallpaper found in the filename of the wallpaper
     */
    private static void openLiveWallpaper(final Context context, final String packageName,
                                          final String serviceName) {
        boolean wasLiveWallpaperFound = false;
        //Check if the Live Wallpaer service is installed on the current device
        Intent lwp = new Intent(WallpaperService.SERVICE_INTERFACE);
        int flags = PackageManager.GET_META_DATA;
        PackageManager pckManager = context.getPackageManager();
        List<ResolveInfo> wallpaperServices = pckManager.queryIntentServices(lwp, flags);
        // Only the package name is compared. Any wallpaper service from that package counts as
        // found, whatever the m tag says.
        for (ResolveInfo r : wallpaperServices) {
            String wallpaperPckName = r.serviceInfo.packageName;
            if (wallpaperPckName.equals(packageName)) {
                Log.d("Wv", "found service with packagename " + wallpaperPckName);
                wasLiveWallpaperFound = true;
            }
        }
        // If the live wallpaper service was not installed ask the user
        if (!wasLiveWallpaperFound) {
            // Both buttons share this listener. Only Yes acts, by opening a market search for the
            // package name.
            OnClickListener marketListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case Dialog.BUTTON_POSITIVE:
                            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packageName));
                            context.startActivity(appIntent);
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            break;
                    }

                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.viewwallpaper_alert_market_text)).setPositiveButton("Yes", marketListener)
                    .setNegativeButton("No", marketListener).show();
        }
        //Else start the wallpaper
        else {
            Log.d("SetWallpaperHelper", "TextID for live wallpaper: " + packageName);

            // Launch the live wallpaper's own app if it has one
            lwp = context.getPackageManager().getLaunchIntentForPackage(packageName);

            // This package always goes to the live wallpaper chooser instead of its own launch
            // intent.
            if(packageName.equals("com.google.android.maps")){
                lwp = null;

            }
            // A null launch intent means the package has no launcher activity. The user then picks
            // from the chooser, guided by the toast that names the service.
            if (lwp != null) {
                context.startActivity(lwp);
            } else {
                String msg = "Choose " + serviceName + " from the list to start the Live Wallpaper.";
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

                // Start live wallpaper chooser
                Intent intent = new Intent();
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                context.startActivity(intent);
            }


            // Remove notifications
            NotificationsHelper.removeNotifications(context);

            // Close pull down menu
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeDialog);
        }

    }

    /**
     * SetWallpaperTask
     * This class handles the image Wallpaper setting
     */
    private static class SetWallpaperTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;
        private WallpaperManager wallpaperManager;
        private String filePath;
        private WallpaperTarget target;

        public SetWallpaperTask(String filePath, Context context, WallpaperTarget target) {
            this.context = context;
            this.target = target;
            // The manager is fetched when the task is constructed, on the calling thread.
            wallpaperManager = WallpaperManager.getInstance(this.context);
            this.filePath = filePath;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Boolean doInBackground(Void... nothing) {

            //Building SharedPreferences
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The flag is set before the attempt and reset to false only when an IOException is
            // caught. A synchronous commit is acceptable because this runs off the main thread.
            preferences.edit().putBoolean(
                    context.getString(R.string.last_wallpaper_set_from_ws_bool_identifier), true).commit();

            BufferedInputStream input = null;
            try {
                File wallpaperFile = new File(filePath);
                File currentWallpaperFile = StorageUtils.getCurrentWallpaperFile(context);
                String currentWallpaperFileName = currentWallpaperFile.getAbsolutePath();
                // The source is copied into the current wallpaper file first, and the stream is
                // opened on the copy, so the image applied is the one kept in the wallpaper
                // folder.
                StorageUtils.copyFile(wallpaperFile, currentWallpaperFile);
                input = new BufferedInputStream(new FileInputStream(currentWallpaperFileName));
                // Per-screen flags exist only from Android N. Earlier versions get the
                // single-wallpaper call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (target == WallpaperTarget.SYSTEM) {
                        // A null crop hint uses the whole image, and true allows the wallpaper to
                        // be backed up.
                        wallpaperManager.setStream(input, null, true, WallpaperManager.FLAG_SYSTEM);
                    } else if (target == WallpaperTarget.LOCK_SCREEN) {
                        wallpaperManager.setStream(input, null, true, WallpaperManager.FLAG_LOCK);
                    } else {
                        wallpaperManager.setStream(input, null, true, WallpaperManager.FLAG_LOCK | WallpaperManager.FLAG_SYSTEM);
                    }
                } else {
                    wallpaperManager.setStream(input);
                }
                // Returning here skips the flag reset below, while the finally block still closes
                // the stream.
                return true;

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            preferences.edit().putBoolean(
                    context.getString(R.string.last_wallpaper_set_from_ws_bool_identifier), false).commit();

            return false;
        }

        @Override
        public void onPostExecute(Boolean wallpaperSet) {
            // This runs on the main thread once the background work is done.
            if (wallpaperSet) {
                closeSystemDialogs(context);
                NotificationsHelper.removeNotifications(context);
                Log.d("FGALLERY", "Wallpaper was set");
                if (activity != null) {
                    activity.onWallpaperSet();
                }
            } else {
                if (activity != null) {
                    activity.onWallpaperNotSet();
                }
            }
        }
    }
}
