package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.app.Activity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import dk.pellatix.apps.WallpaperSaverFree.R;

/**
 * Creates the bar helper for an activity, enabled and tinted with the action bar colour.
 */
public class ActionBarFactory {
    /**
     * Each call builds a new instance and configures it fully before returning it.
     */
    public static SystemBarTintManager createTintManager(Activity activity) {
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintResource(R.color.actionbar_color);
        return tintManager;
    }
}
