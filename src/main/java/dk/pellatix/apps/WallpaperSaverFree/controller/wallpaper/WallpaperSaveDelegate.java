/*
 * Saves the device's current wallpaper once per call to save, which loads the user's settings into
 * fields, returns early when autosaving is off and the run was not started manually, and then
 * takes one of two paths. With no WallpaperInfo, the home bitmap is peeked and passed first to the
 * lock-screen step and then to the static save. Otherwise the live wallpaper's thumbnail is saved
 * under its package name. Repeat saves are skipped by comparing bitmap hashes or names kept in
 * LocalData and the default SharedPreferences. Results are reported through notifications, a
 * Dropbox sync and a WALLPAPERS_UPDATED_BROADCAST.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.dropbox.DropboxDelegate;

import java.io.FileNotFoundException;

/**
 * Each call to save overwrites context, prefs, wallpaperPrefs and the setting fields, so every
 * other method depends on save having run first in the same call.
 */
public class WallpaperSaveDelegate {
    private WallpaperManager wallpaperManager;
    private SharedPreferences prefs;
    private WallpaperInfo wallpaperInfo;
    private LocalData wallpaperPrefs;
    private Context context;

    /**
     * Only shouldNotify combines these flags for the static and lock paths; a manual start
     * overrides disabled autosave in save.
     */
    private boolean autoSaveDisabled, startedManually, notificationsDisabled;
    /**
     * A snapshot of the saved id taken in readSettings, which isSameAsLast compares against.
     * markSaved updating LocalData later in the call does not change it.
     */
    private String lastSavedKey;
    /**
     * True when a preference says the wallpaper was just set by this app. It suppresses
     * notifications and the lock-screen step, and makes the static save record the wallpaper
     * instead of writing the bitmap.
     */
    private boolean setFromApp;

    /**
     * readSettings reads both prefs and wallpaperPrefs, so both must be assigned before it runs.
     */
    public void save(Context context, Bundle extras) {
        this.context = context;
        wallpaperPrefs = LocalData.getInstance(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        readSettings(extras);

        // With autoSaveDisabled true, the run still continues when the extras carry
        // startedManually true.
        if (autoSaveDisabled && !startedManually) {
            reportSkip("Autosaving of wallpapers has been disabled and was not started manually.");
            return;
        }
        wallpaperManager = WallpaperManager.getInstance(context);
        if (wallpaperManager == null) {
            Log.e("WallpaperSaveDelegate", "Wallpaper manager was null");
            return;
        }
        // A null WallpaperInfo means a plain image wallpaper rather than a live wallpaper service.
        wallpaperInfo = wallpaperManager.getWallpaperInfo();
        if (wallpaperInfo == null) {
            Log.d("WallpaperSaveDelegate", "Wallpaper is STATIC");
            // The bitmap may be null. The lock step then does nothing when there is no separate
            // lock wallpaper, and saveStaticWallpaper reports a skip.
            Bitmap bitmap = peekStaticWallpaper();
            saveLockScreen(bitmap);
            saveStaticWallpaper(bitmap);
        } else {
            Log.d("WallpaperSaveDelegate", "Wallpaper is LIVE");
            saveLiveWallpaper();
        }
    }

    // The lock screen has its own wallpaper from API 24; without one it shows the home screen bitmap
    private void saveLockScreen(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !setFromApp) {
            Bitmap lockScreen = loadLockScreenWallpaper();
            // The code calls isEmpty on this value, so an empty hash marks a first run in both
            // branches below.
            String last = wallpaperPrefs.getLockScreenHash();
            if (lockScreen != null) {
                String lockHash = BitmapHasher.computeHash(lockScreen);
                // The old hash gets the previous value, or the current hash on a first run, so it
                // is never left empty here.
                wallpaperPrefs.setOldLockScreenHash(last.isEmpty() ? lockHash : last);
                if (!last.equalsIgnoreCase(lockHash)) {
                    Log.d("WallpaperSaveDelegate", "Saving new lock screen");
                    showSavingNotification();
                    boolean success = ImageSaver.saveCurrentWallpaper(context, lockScreen);
                    if (success) {
                        // The lock wallpaper id is stored only after a successful save, so a
                        // failed save keeps the earlier id.
                        int lockScreenWallpaperId = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_LOCK);
                        wallpaperPrefs.setSystemLockScreenWallpaperId(lockScreenWallpaperId);
                    }
                    if (shouldNotify()) {
                        if (success) {
                            NotificationsHelper.showResultNotification(context, lockScreen);
                        } else {
                            NotificationsHelper.showResultNotification(context, null);
                        }
                    }
                }
            } else if (bitmap != null) {
                String hash = BitmapHasher.computeHash(bitmap);
                if (!last.equalsIgnoreCase(hash)) {
                    int lockScreenWallpaperId = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_LOCK);
                    wallpaperPrefs.setSystemLockScreenWallpaperId(lockScreenWallpaperId);
                    showSavingNotification();
                    wallpaperPrefs.setLockScreenHash(hash);
                    if (shouldNotify()) NotificationsHelper.showResultNotification(context, bitmap);
                    wallpaperPrefs.setOldLockScreenHash(last.isEmpty() ? hash : last);
                    ImageSaver.renameCurrentFiles(context);
                }
            }
        }
    }

    /**
     * Hashes the home bitmap, skips it when the hash matches the last saved key, and otherwise
     * saves or records it and updates counters, the file name and the system id.
     */
    private void saveStaticWallpaper(final Bitmap bitmap) {
        if (bitmap == null) {
            reportSkip("The bitmap in the wallpaper was null.");
        } else {

            String key = BitmapHasher.computeHash(bitmap);
            String currentSaved = wallpaperPrefs.getWallpapersSavedId();
            // If the wallpaper is unchanged, the hash equals lastSavedKey. Both ids are still
            // rewritten so that the old id is never empty, and the run ends as a skip.
            if (isSameAsLast(key)) {
                wallpaperPrefs.setOldWallpapersSavedId(currentSaved.isEmpty() ? key : currentSaved);
                wallpaperPrefs.setWallpapersSavedId(key);
                reportSkip("Wallpaper was the same as last saved wallpaper.");
            } else {
                String resultString;
                // Both branches return null on failure; any non-null result counts as success.
                if (setFromApp) {
                    showSavingNotification();
                    resultString = ImageSaver.recordWallpaperSet(context, "std", key);
                    Log.d("WallpaperSaveDelegate", "Wallpaper was set from app");
                } else {
                    showSavingNotification();
                    resultString = ImageSaver.saveBitmap(context, bitmap, "std");
                }
                // The old id is written here, before markSaved replaces the current id with key.
                wallpaperPrefs.setOldWallpapersSavedId(currentSaved.isEmpty() ? key : currentSaved);
                if (shouldNotify()) {
                    if (resultString != null) {
                        NotificationsHelper.showResultNotification(context, bitmap);
                    } else {
                        NotificationsHelper.showResultNotification(context, null);
                    }
                }
                if (resultString != null) {
                    // The saved file is looked up by its hash. Counters, sync and the broadcast
                    // happen only when that lookup finds a file.
                    String fileName = ImageSaver.findExistingWallpaper(context, "id", key, "std");
                    if (fileName != null) {
                        markSaved(key, fileName);
                        startDropboxSync();
                        broadcastSavedWallpaper(resultString, fileName);
                    }
                    // The home wallpaper id is stored on any successful save, even when no file
                    // name was found.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        int homeScreenWallpaperId = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_SYSTEM);
                        wallpaperPrefs.setSystemWallpaperId(homeScreenWallpaperId);
                    }
                }
                // Clearing the flag makes the next run treat a wallpaper change as coming from
                // outside the app.
                if (setFromApp)
                    prefs.edit().putBoolean(context.getString(R.string.last_wallpaper_set_from_ws_bool_identifier), false).commit();
            }
        }
    }

    /**
     * Identifies a live wallpaper by label plus package name, compared with the stored service
     * name plus saved id. For example, stored "Waves" and "com.example.waves" give
     * "Wavescom.example.waves", which matches the same current wallpaper, so nothing is saved.
     * markSaved stores an empty service name, so after a static save prevName is just the hash.
     */
    private void saveLiveWallpaper() {
        String currentNameKey = context.getString(R.string.KEY_LAST_WALLPAPER_SAVED_SERVICE_NAME);
        String currentSaved = wallpaperPrefs.getWallpapersSavedId();
        String prevName = prefs.getString(currentNameKey, "") + currentSaved;
        Log.d("WallpaperSaveDelegate", "WP info from live wallpaper checker: " + wallpaperInfo);
        String curName = wallpaperInfo.getPackageName();
        String label = (String) wallpaperInfo.loadLabel(context.getPackageManager());
        String newName = label + curName;
        if (!newName.equals(prevName)) {
            Log.d("WallpaperSaveDelegate", curName);
            String disableNotif = context.getString(R.string.KEY_DISABLE_NOTIFICATIONS_BOOL);

            // Unlike the static path, this check ignores shouldNotify, so a manual start or an
            // app-set flag does not hide these notifications.
            boolean showSavedNotifications = (!prefs.getBoolean(disableNotif, false) && !curName.equals(wallpaperPrefs.getWallpapersSavedId()));

            Log.d("WallpaperSaveDelegate", "Will show notifications: " + showSavedNotifications);
            if (showSavedNotifications) {
                NotificationsHelper.showSavingNotification(context);
            }
            // WallpaperInfo is re-read from the manager here, not taken from the wallpaperInfo
            // field.
            Drawable drawable = wallpaperManager.getWallpaperInfo().loadThumbnail(context.getPackageManager());
            if (drawable == null) {
                Log.d("WallpaperSaveDelegate", "no thumbnail found, not saving live wallpaper.");
            } else {
                Bitmap bitmap = drawableToBitmap(drawable);
                // The file is saved under the package name, which is then the key passed to
                // findExistingWallpaper.
                String resultString = ImageSaver.saveWallpaperFile(context, bitmap, "live", curName, label);
                String fileName = ImageSaver.findExistingWallpaper(context, "id", curName, "live");
                if (showSavedNotifications) {
                    if (resultString != null) {
                        NotificationsHelper.showResultNotification(context, bitmap);
                    } else {
                        NotificationsHelper.showResultNotification(context, null);
                    }
                }
                // As for static wallpapers, a failed save records nothing, even when an older file
                // for this package is found.
                if (resultString != null && fileName != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // The previous saved id moves to the old slot before the package name replaces
                    // it.
                    wallpaperPrefs.setOldWallpapersSavedId(wallpaperPrefs.getWallpapersSavedId());
                    wallpaperPrefs.setWallpapersSavedId(curName);
                    editor.putString(currentNameKey, label);
                    String currentSavedFilenameKey = context.getString(R.string.KEY_LAST_WALLPAPER_SAVED_FILENAME);
                    editor.putString(currentSavedFilenameKey, fileName);
                    String updateGalleryNrKey = context.getString(R.string.KEY_UPDATE_GALLERY_NR);
                    // The gallery update marker is the current time in milliseconds, stored as a
                    // string.
                    editor.putString(updateGalleryNrKey, System.currentTimeMillis() + "");
                    String savedCounterKey = context.getString(R.string.KEY_WALLPAPERS_SAVED_COUNTER);
                    int savedCounter = prefs.getInt(savedCounterKey, 0);
                    editor.putInt(savedCounterKey, savedCounter + 1);
                    editor.commit();
                    if (DropboxDelegate.getInstance().isSyncEnabled())
                        DropboxDelegate.getInstance().startSync(context);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.putExtra("WALLPAPER_NAME", fileName);
                    // IS_NEW is true only when the save result is exactly "new".
                    broadcastIntent.putExtra("IS_NEW", resultString.equals("new"));
                    broadcastIntent.setAction("dk.pellatix.apps.WallpaperSaverFree.WALLPAPERS_UPDATED_BROADCAST");
                    context.sendBroadcast(broadcastIntent);
                }
            }
        }
    }

    /**
     * Returns the wrapped bitmap when there is one. Any other drawable is drawn at its intrinsic
     * size onto a new ARGB_8888 bitmap.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private void showSavingNotification() {
        if (shouldNotify())
            NotificationsHelper.showSavingNotification(context);
    }

    /**
     * The counter increment and the file name share one editor, committed here. logSavedCount uses
     * its own editor with apply.
     */
    private void markSaved(String key, String fileName) {
        SharedPreferences.Editor editor = prefs.edit();
        incrementSavedCounter(editor);
        logSavedCount();
        String updateGalleryNrKey = context.getString(R.string.KEY_UPDATE_GALLERY_NR);
        editor.putString(updateGalleryNrKey, System.currentTimeMillis() + "");
        String currentSavedFilenameKey = context.getString(R.string.KEY_LAST_WALLPAPER_SAVED_FILENAME);
        editor.putString(currentSavedFilenameKey, fileName);
        String serviceNameKey = context.getString(R.string.KEY_LAST_WALLPAPER_SAVED_SERVICE_NAME);
        editor.putString(serviceNameKey, "");
        editor.commit();
        wallpaperPrefs.setWallpapersSavedId(key);
        // Runs after commit, so it reads the already incremented counter.
        Log.d("WallpaperSaveDelegate", "new key:" + prefs.getInt(context.getString(R.string.KEY_WALLPAPERS_SAVED_COUNTER), 0));
    }

    private void startDropboxSync() {
        if (DropboxDelegate.getInstance().isSyncEnabled())
            DropboxDelegate.getInstance().startSync(context);
    }

    private void broadcastSavedWallpaper(String resultString, String fileName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("WALLPAPER_NAME", fileName);
        broadcastIntent.putExtra("IS_NEW", resultString.equals("new"));
        broadcastIntent.setAction("dk.pellatix.apps.WallpaperSaverFree.WALLPAPERS_UPDATED_BROADCAST");
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * Reads the committed value rather than the editor's pending value; for example, a stored 4 is
     * written as 5.
     */
    private void incrementSavedCounter(SharedPreferences.Editor editor) {
        String savedCounterKey = context.getString(R.string.KEY_WALLPAPERS_SAVED_COUNTER);
        int savedCounter = prefs.getInt(savedCounterKey, 0);
        editor.putInt(savedCounterKey, savedCounter + 1);
    }

    /**
     * Counts the files in the wallpaper folder, or uses 0 when listing throws
     * FileNotFoundException. It sets a flag once for each distinct count: with 12 files,
     * LoggedNumberOfSavedWallpapers12 becomes true the first time that count is seen.
     */
    private void logSavedCount() {
        SharedPreferences.Editor editor = prefs.edit();
        int savedNumber = 0;
        try {
            savedNumber = StorageUtils.listWallpapers(StorageUtils.getWallpaperPath(context)).length;
            Log.d("WallpaperSaveDelegate", "Getting number of saved wallpapers for Analytics: " + savedNumber);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        if (!prefs.getBoolean("LoggedNumberOfSavedWallpapers" + savedNumber, false)) {
            Log.d("WallpaperSaveDelegate", "Logging number of saved wallpapers for Analytics: " + savedNumber);
            editor.putBoolean("LoggedNumberOfSavedWallpapers" + savedNumber, true);
            editor.apply();
        }
    }

    private boolean shouldNotify() {
        // Notifications show only when none of the three flags is set.
        return (!notificationsDisabled && !startedManually && !setFromApp);
    }

    private boolean isSameAsLast(String key) {
        boolean sameWallpaper = false;
        // Any match is reported as a skip, which also sends a bare update broadcast.
        if (key.equals(lastSavedKey)) {
            sameWallpaper = true;
            reportSkip("The bitmap in the wallpaper was the same as the previously saved.");
        }
        return sameWallpaper;
    }

    /**
     * Returns null when storage read permission is missing, when the lock id is -1, or on any
     * exception while opening or decoding the file.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Bitmap loadLockScreenWallpaper() {
        Bitmap bitmap = null;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            try {
                int wpId = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_LOCK);
                // The descriptor is closed right after decoding, and only the decoded bitmap is
                // kept.
                if (wpId != -1) {
                    ParcelFileDescriptor wallpaperFile = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_LOCK);
                    Bitmap decoded = BitmapFactory.decodeFileDescriptor(wallpaperFile.getFileDescriptor());
                    wallpaperFile.close();
                    bitmap = decoded;
                }
            } catch (Exception e) {
                Log.e("WallpaperSaveDelegate", "Failed to Parse Image Uri", e);
            }
        }
        return bitmap;
    }

    private Bitmap peekStaticWallpaper() {
        Bitmap bitmap = null;
        // save calls this only when WallpaperInfo is null, so this branch reports a skip only if
        // the wallpaper changes to a live one in between.
        if (wallpaperManager.getWallpaperInfo() != null) {
            reportSkip("Current wallpaper is a live wallpaper so don't check the standard wallpaper.");
        } else {
            Drawable wallpaperDrawable = null;
            try {
                // An exception from peekDrawable is logged and treated like a null drawable.
                wallpaperDrawable = wallpaperManager.peekDrawable();
            } catch (Exception e) {
                Log.e("WallpaperSaveDelegate", "Threw exception peeking at wallpaper drawable: " + e.getMessage());
                e.printStackTrace();
            }
            if (wallpaperDrawable == null) {
                reportSkip("There is no wallpaper registered in the wallpaper manager.");
            } else {
                bitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
            }
        }
        return bitmap;
    }

    /**
     * Every skip clears the app-set flag and sends a bare update broadcast, so listeners refresh
     * even when nothing was saved.
     */
    private void reportSkip(String msg) {
        Log.d("WallpaperSaveDelegate", msg);
        if (setFromApp)
            prefs.edit().putBoolean(context.getString(R.string.last_wallpaper_set_from_ws_bool_identifier), false).commit();
        broadcastUpdate();
    }

    private void readSettings(Bundle extras) {
        String autoSaveDisabledKey = context.getString(R.string.KEY_DISABLE_AUTO_SAVE_BOOL);
        String notificationsDisabledKey = context.getString(R.string.KEY_DISABLE_NOTIFICATIONS_BOOL);
        autoSaveDisabled = prefs.getBoolean(autoSaveDisabledKey, false);
        startedManually = wasStartedManually(extras);
        notificationsDisabled = prefs.getBoolean(notificationsDisabledKey, false);
        setFromApp = prefs.getBoolean(context.getString(R.string.last_wallpaper_set_from_ws_bool_identifier), false);
        // This reads wallpaperPrefs, so LocalData must already be loaded when this runs.
        lastSavedKey = wallpaperPrefs.getWallpapersSavedId();
    }

    private boolean wasStartedManually(Bundle extras) {
        // A null extras Bundle counts as an automatic run.
        return extras != null && extras.getBoolean("startedManually", false);
    }

    /**
     * Unlike broadcastSavedWallpaper, this broadcast carries no WALLPAPER_NAME or IS_NEW extras.
     */
    private void broadcastUpdate() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("dk.pellatix.apps.WallpaperSaverFree.WALLPAPERS_UPDATED_BROADCAST");
        context.sendBroadcast(broadcastIntent);
    }
}
