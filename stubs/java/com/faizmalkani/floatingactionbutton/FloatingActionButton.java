package com.faizmalkani.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the floating action button: a plain button that hides and shows.
 */
public class FloatingActionButton extends Button {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hides the button, or shows it again. */
    public void hide(boolean hide) {
        setVisibility(hide ? GONE : VISIBLE);
    }
}
