/*
 * Applies a saved wallpaper named in the intent's extras, on the IntentService worker thread. The
 * folder comes from StorageUtils; without it an error dialog is shown and handling stops. Requests
 * carrying the flag below are applied only when the unlockable features purchase is recorded in
 * default preferences. Otherwise system dialogs are closed and MainActivity is opened with
 * showIABDialog set. Applying sets either both screens in one call, or the system screen plus a
 * separate lock screen call.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.service;

import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.ErrorDialogHelper;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.LocalData;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.StorageUtils;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperSetter;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;

import java.io.FileNotFoundException;

public class SetWallpaperService extends IntentService
{
    /**
     * Boolean extra key; when it is absent it reads as false, and the wallpaper is applied without
     * the purchase check.
     */
    private static final String NOTIFICATION_UNDO_FEATURE = "notificationUndoFeature";
    private static String logTag = "SetWallpaperService";

    public SetWallpaperService()
    {
        super("SetWallpaperService");
        Log.d(logTag, "SetWallpaperService was created");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String path = null;
        try
        {
            path = StorageUtils.getWallpaperPath(this);
        } catch (FileNotFoundException e)
        {
            // On a missing storage path a dialog is shown and nothing is set.
            ErrorDialogHelper.showMessageWithFeedback(
                    this,
                    getString(R.string.error_default_title),
                    getString(R.string.error_default_message_without_error_code) + "No storage path found",
                    true,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    }
            );
            e.printStackTrace();
            return;
        }

        // The extras must be present, because getExtras is used without a null check before the
        // file name is read.
        Bundle extras = intent.getExtras();

        String filename = extras.getString(getString(R.string.KEYWORD_INTENT_FILENAME));

        if (extras.getBoolean(NOTIFICATION_UNDO_FEATURE, false))
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (!prefs.getBoolean(getString(R.string.iab_bought_unlockable_features_key), false))
            {
                WallpaperSetter.closeSystemDialogs(this);
                Intent mainActIntent = new Intent(this, MainActivity.class);
                // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK
                // replaces any task already holding the activity.
                mainActIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainActIntent.putExtra("showIABDialog", true);

                startActivity(mainActIntent);
            } else {
                applyWallpaper(path, filename);
            }
        } else {
            applyWallpaper(path, filename);
        }

    }

    private void applyWallpaper(String path, String filename) {
        LocalData localData = LocalData.getInstance(this);

        // When the stored old lock screen hash equals the old saved wallpaper id, ignoring case,
        // one call sets both targets. Otherwise the system wallpaper is set from the file and
        // WallpaperSetter sets the lock screen separately.
        if (localData.getOldLockScreenHash().equalsIgnoreCase(localData.getOldWallpapersSavedId())) {
            setWallpaper(path, filename, WallpaperSetter.WallpaperTarget.BOTH);
        } else {
            setWallpaper(path, filename, WallpaperSetter.WallpaperTarget.SYSTEM);
            WallpaperSetter.setLockScreenWallpaper(this);
        }
    }

    private void setWallpaper(String path, String filename, WallpaperSetter.WallpaperTarget target) {
        // The full path is the folder string joined directly to the file name, so the StorageUtils
        // path is expected to end with a separator.
        WallpaperSetter.setWallpaper(path + filename, this, filename, target);

    }
}
