package com.readystatesoftware.systembartint;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;

/**
 * Stand-in for the system-bar tint manager: tints the enabled status and navigation bars through
 * the window.
 */
public class SystemBarTintManager {
    private final Window window;
    private boolean statusBarTint;
    private boolean navigationBarTint;

    public SystemBarTintManager(Activity activity) {
        window = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTint = enabled;
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTint = enabled;
    }

    /** Tints with a colour resource. */
    public void setTintResource(int colorRes) {
        tint(window.getContext().getColor(colorRes));
    }

    /** Tints with a colour drawable's colour. */
    public void setTintDrawable(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            tint(((ColorDrawable) drawable).getColor());
        }
    }

    /**
     * This sets the window's own bar colours, while the library places coloured views behind
     * translucent bars.
     */
    private void tint(int color) {
        if (statusBarTint) {
            window.setStatusBarColor(color);
        }
        if (navigationBarTint) {
            window.setNavigationBarColor(color);
        }
    }
}
