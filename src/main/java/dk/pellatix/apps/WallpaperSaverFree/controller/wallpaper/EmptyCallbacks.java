/*
 * Static activity lifecycle and bar hooks whose bodies all return at once, so any call changes
 * nothing.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.app.Activity;

/**
 * Activity hooks that do nothing.
 */
public class EmptyCallbacks {

    /**
     * The activity argument is never read, so null is accepted.
     */
    public static void onCreate(Activity activity) {
        return;
    }

    public static void onStart(Activity activity) {
        return;
    }

    public static void onResume(Activity activity) {
        return;
    }

    public static void onPause(Activity activity) {
        return;
    }

    public static void onStop(Activity activity) {
        return;
    }

    /**
     * Both arguments are ignored, so passing true or false gives the same result.
     */
    public static void setStatusBarHidden(Activity activity, boolean hidden) { return; }

    public static void setNavBarHidden(Activity activity, boolean hidden) { return; }

    public static void setTransparent(Activity activity, boolean enable) { return; }

    public static void setLightStatusBar(Activity activity, boolean enable) { return; }
}
