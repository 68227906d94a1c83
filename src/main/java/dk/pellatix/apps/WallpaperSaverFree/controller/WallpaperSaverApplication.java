package dk.pellatix.apps.WallpaperSaverFree.controller;

import android.content.Context;

/**
 * Base application class for Wallpaper Saver
 */
public class WallpaperSaverApplication extends android.support.d.b_2 {

    public static int launchCount = 0;

    /**
     * Set in onCreate; getAppContext returns null if called before that.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so keeping it statically holds no
        // activity.
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

}
