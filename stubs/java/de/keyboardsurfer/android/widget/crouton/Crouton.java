package de.keyboardsurfer.android.widget.crouton;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Stand-in for Crouton, the pop-up library: shows a view at the top of the activity, sliding in,
 * for the configured duration.
 */
public class Crouton {
    private final Activity activity;
    private final View view;
    private final Animation inAnimation;
    private Configuration configuration = new Configuration.Builder().build();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Crouton(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        inAnimation.setDuration(400);
    }

    public static Crouton make(Activity activity, View view) {
        return new Crouton(activity, view);
    }

    public Crouton setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        return this;
    }

    public Animation getInAnimation() {
        return inAnimation;
    }

    /** Shows the crouton; it hides itself once its duration has passed after the in-animation. */
    public void show() {
        // The crouton is added at once, without the library's queue, so croutons shown together
        // overlap; the library shows them one after another.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        view.startAnimation(inAnimation);
        handler.postDelayed(autoHide, inAnimation.getStartOffset() + inAnimation.getDuration() + configuration.duration);
    }

    public void hide() {
        handler.removeCallbacks(autoHide);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            // The view is removed at once, with no out-animation, unlike the library.
            parent.removeView(view);
        }
    }
}
