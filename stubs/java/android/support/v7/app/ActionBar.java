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

    /** The title. */
    public CharSequence a() {
        return bar.getTitle();
    }

    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    public void a(Drawable icon) {
        bar.setIcon(icon);
    }

    /** Shows or hides the title. */
    public void b(boolean show) {
        bar.setDisplayShowTitleEnabled(show);
    }

    public void b(Drawable background) {
        bar.setBackgroundDrawable(background);
    }
}
