/*
 * Reports screen and display sizes in pixels. Width and height come either from a static cache or
 * fresh from a context's resources. The cache is filled on first use from an Activity's default
 * display, choosing the most complete size the running API level allows, and nothing in this class
 * resets it. Both cached fields are written together, so one fill serves both getters.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public class DisplayHelper {

    /**
     * Zero means not yet filled, which is why the getters test for a value of zero or less.
     */
    private static int cachedWidth = 0;
    private static int cachedHeight = 0;

    public static int getScreenWidth(Activity act) {
        // One cacheScreenSize call sets both width and height, so a later getScreenHeight call
        // finds its value already filled.
        if (cachedWidth <= 0) cacheScreenSize(act);
        return cachedWidth;
    }

    public static int getScreenHeight(Activity act) {
        if (cachedHeight <= 0) cacheScreenSize(act);
        return cachedHeight;
    }

    /**
     * Not cached: the context's resource metrics are read again on every call.
     */
    public static int getDisplayWidth(Context c) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getDisplayHeight(Context c) {
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    private static void cacheScreenSize(Activity act) {
        Display display = act.getWindowManager().getDefaultDisplay();

        // From API 17, getRealMetrics gives the full physical size, including areas taken by
        // system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            cachedWidth = realMetrics.widthPixels;
            cachedHeight = realMetrics.heightPixels;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On API 14 to 16 the raw-size methods are reached by reflection; any exception
            // (missing method, access, cast) falls back to the plain display size.
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                cachedWidth = (Integer) mGetRawW.invoke(display);
                cachedHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                // fall back to the display size
                cachedWidth = display.getWidth();
                cachedHeight = display.getHeight();
            }
        } else {
            // Below API 14 only the plain display size is available.
            cachedWidth = display.getWidth();
            cachedHeight = display.getHeight();
        }
    }
}
