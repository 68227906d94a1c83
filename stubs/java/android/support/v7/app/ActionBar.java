/*
 * Offers only these five calls of the support class, each forwarded to the framework bar.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's action bar; it hands on to the framework action bar.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public CharSequence getTitle() {
        return bar.getTitle();
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setIcon(Drawable icon) {
        bar.setIcon(icon);
    }

    public void setDisplayShowTitleEnabled(boolean show) {
        bar.setDisplayShowTitleEnabled(show);
    }

    public void setBackgroundDrawable(Drawable background) {
        bar.setBackgroundDrawable(background);
    }
}
