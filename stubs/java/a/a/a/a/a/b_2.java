package a.a.a.a.a;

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
 * Stand-in for the pop-up library: shows a view at the top of the activity, sliding in, for the
 * configured duration.
 */
public class b_2 {
    private final Activity activity;
    private final View view;
    private final Animation inAnimation;
    private a_2 configuration = new a_2.a_3().a();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            d();
        }
    };

    private b_2(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        inAnimation.setDuration(400);
    }

    /** Makes a pop-up of the view. */
    public static b_2 a(Activity activity, View view) {
        return new b_2(activity, view);
    }

    public b_2 a(a_2 configuration) {
        this.configuration = configuration;
        return this;
    }

    /** The in-animation. */
    public Animation b() {
        return inAnimation;
    }

    /** Shows the pop-up; it hides itself once its duration has passed after the in-animation. */
    public void a() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        view.startAnimation(inAnimation);
        handler.postDelayed(hide, inAnimation.getStartOffset() + inAnimation.getDuration() + configuration.duration);
    }

    /** Hides the pop-up. */
    public void d() {
        handler.removeCallbacks(hide);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
