/*
 * Stores small values in the app's default SharedPreferences through one shared instance: lock
 * screen hashes, saved-wallpaper ids, system wallpaper ids and the autosave flag. Every setter
 * writes with apply(), and every getter returns a fixed default when the key is absent.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/*
 * Utility class to quickly help load and save local data to SharedPreferences.
 */
public class LocalData {

    /**
     * Static, so each constructor call replaces it for every LocalData object, not just the new
     * one.
     */
    private static SharedPreferences preferences;
    /**
     * Created lazily by getInstance; the context from that first call is the one whose preferences
     * are used.
     */
    private static LocalData instance;

    public LocalData(Context c) {
        preferences = PreferenceManager.getDefaultSharedPreferences(c);
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and create two instances.
     */
    public static synchronized LocalData getInstance(Context c) {
        if (instance == null) {
            instance = new LocalData(c);
        }
        return instance;
    }

    /**
     * apply() writes to disk in the background, but a following get on the same preferences
     * already returns the new value.
     */
    public void setLockScreenHash(String lockScreenHash) {
        preferences.edit().putString("lockScreenHash", lockScreenHash).apply();
    }

    /**
     * Returns "" when no hash has been stored yet.
     */
    public String getLockScreenHash() {
        return preferences.getString("lockScreenHash", "");
    }

    public void setOldLockScreenHash(String lockScreenHash) {
        preferences.edit().putString("oldLockScreenHash", lockScreenHash).apply();
    }

    public String getOldLockScreenHash() {
        return preferences.getString("oldLockScreenHash", "");
    }

    /**
     * Returns "" when no id has been stored.
     */
    public String getWallpapersSavedId() {
        return preferences.getString("wallpapersSavedID", "");
    }

    public void setWallpapersSavedId(String id) {
        preferences.edit().putString("wallpapersSavedID", id).apply();
    }

    public String getOldWallpapersSavedId() {
        return preferences.getString("oldWallpapersSavedID", "");
    }

    public void setOldWallpapersSavedId(String id) {
        preferences.edit().putString("oldWallpapersSavedID", id).apply();
    }

    /**
     * System ids are stored as ints; their getters return -1 when unset.
     */
    public void setSystemWallpaperId(int id) {
        Log.d("LocalData", "Saving new system wallpaper id: " + id);
        preferences.edit().putInt("systemWallpaperId", id).apply();
    }

    public int getSystemWallpaperId() {
        return preferences.getInt("systemWallpaperId", -1);
    }

    public void setSystemLockScreenWallpaperId(int id) {
        Log.d("LocalData", "Saving new system lock screen wallpaper id: " + id);
        preferences.edit().putInt("systemLockScreenWallpaperId", id).apply();
    }

    public int getSystemLockScreenWallpaperId() {
        return preferences.getInt("systemLockScreenWallpaperId", -1);
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public boolean isAutosave() {
        return preferences.getBoolean("autosave", false);
    }
}
