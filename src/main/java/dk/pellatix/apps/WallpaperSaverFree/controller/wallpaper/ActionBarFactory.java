package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.app.Activity;

import dk.pellatix.apps.WallpaperSaverFree.R;

/**
 * Creates the bar helper for an activity, enabled and tinted with the action bar colour.
 */
public class ActionBarFactory {
    /**
     * Each call builds a new instance and configures it fully before returning it.
     */
    public static com.c.a.a_2 createActionBar(Activity activity) {
        com.c.a.a_2 actionBar = new com.c.a.a_2(activity);
        actionBar.a(true);
        actionBar.b(true);
        actionBar.a(R.color.actionbar_color);
        return actionBar;
    }
}
