/*
 * Stores the application context in a static field during onCreate so other classes can reach it
 * through getAppContext, which returns null until onCreate has run.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

/**
 * Base application class for Wallpaper Saver
 */
public class WallpaperSaverApplication extends MultiDexApplication {

    public static int launchCount = 0;

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

}
