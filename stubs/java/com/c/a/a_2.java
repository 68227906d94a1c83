package com.c.a;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;

/**
 * Stand-in for the system-bar tint manager: tints the status and navigation bars through the
 * window.
 */
public class a_2 {
    private final Window window;
    private boolean statusBarTint;
    private boolean navigationBarTint;

    public a_2(Activity activity) {
        window = activity.getWindow();
    }

    /** Switches status bar tinting on or off. */
    public void a(boolean enabled) {
        statusBarTint = enabled;
    }

    /** Switches navigation bar tinting on or off. */
    public void b(boolean enabled) {
        navigationBarTint = enabled;
    }

    /** Tints the status bar with a colour resource. */
    public void a(int colorRes) {
        tint(window.getContext().getColor(colorRes));
    }

    /** Tints the status bar with a colour drawable's colour. */
    public void a(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            tint(((ColorDrawable) drawable).getColor());
        }
    }

    private void tint(int color) {
        if (statusBarTint) {
            window.setStatusBarColor(color);
        }
        if (navigationBarTint) {
            window.setNavigationBarColor(color);
        }
    }
}
