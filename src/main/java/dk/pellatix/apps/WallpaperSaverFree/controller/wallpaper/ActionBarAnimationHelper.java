/*
 * Animates the support action bar between three states kept in state. State 0 shows the primary
 * color with the home icon and title visible, state 1 shows the overlay color with both faded out,
 * and state 2 only brings the menu icons to full alpha. transitionTo reads the action bar and its
 * title, then starts a set of animators that share those fields: background color, home icon
 * alpha, title alpha through a TitleColorSpan, and a menu fade that switches state. The menu icons
 * fade out, state changes and the menu is invalidated, then the icons fade back in to an alpha
 * that depends on the new state.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.animation.DecelerateInterpolator;

import com.faizmalkani.floatingactionbutton.FloatingActionButton;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import dk.pellatix.apps.WallpaperSaverFree.R;

import java.util.ArrayList;

public class ActionBarAnimationHelper {
    /**
     * Changes to the target only when the menu fade-out ends, 300 ms into a transition to 0 or 1;
     * a transition to 2 sets it at once.
     */
    public int state = 0;
    private ActionBar actionBar;
    /**
     * In milliseconds; the menu fades use half of it, 300 ms.
     */
    private static int animationDuration = 600;
    private final int primaryColor;
    private final int overlayColor;
    private int fromColor;
    private int toColor;
    private int fromAlpha;
    private int toAlpha;
    /**
     * A single span instance is reapplied to the title on every frame of every title animation.
     */
    private TitleColorSpan span = new TitleColorSpan(Color.WHITE);
    private SpannableString title;
    private ArrayList<MenuItem> actionMenuItems;
    private AppCompatActivity activity;
    private final SystemBarTintManager tintManager;
    private final FloatingActionButton fab;

    public ActionBarAnimationHelper(ArrayList<MenuItem> actionMenuItems, AppCompatActivity activity,
            SystemBarTintManager tintManager) {
        this.actionMenuItems = actionMenuItems;
        this.activity = activity;
        primaryColor = activity.getResources().getColor(R.color.actionbar_color);
        overlayColor = activity.getResources().getColor(R.color.actionbar_wallpaper_overlay_color);
        this.tintManager = tintManager;
        // The activity's layout must already be set, or findViewById returns null and the
        // transitions to 0 and 2 fail on fab.
        fab = (FloatingActionButton) activity.findViewById(R.id.fabbutton);

    }

    public void transitionTo(int where) {
        // Read on every call, not in the constructor. All update listeners use this field and
        // title, so a later transitionTo redirects the frames of animators that are still running.
        this.actionBar = activity.getSupportActionBar();
        this.title = new SpannableString(actionBar.getTitle());
        Log.d("ActionBarAnimationHelp", "Going to action bar state: " + where);
        // Values other than 0, 1 and 2 do nothing.
        if (where == 1) {
            this.fromColor = primaryColor;
            this.toColor = overlayColor;
            this.fromAlpha = 0;
            this.toAlpha = 255;

            ValueAnimator iconTransition = createIconAlphaAnimator(activity, 255, 0);

            AnimatorSet set = new AnimatorSet();
            // All four animators start together: the icon, color and title animators run 600 ms,
            // while the state animator ends at 300 ms. The title animator gets (toAlpha,
            // fromAlpha), here 255 to 0, so the title fades out.
            set.play(iconTransition)
                    .with(createColorAnimator(fromColor, toColor).setDuration(animationDuration))
                    .with(createTitleAlphaAnimator(toAlpha, fromAlpha).setDuration(animationDuration))
                    .with(createStateAnimator(where));
            set.setInterpolator(new DecelerateInterpolator());
            set.start();

        } else if (where == 0) {
            this.fromColor = overlayColor;
            this.toColor = primaryColor;
            this.fromAlpha = 255;
            this.toAlpha = 0;

            ValueAnimator iconTransition = createIconAlphaAnimator(activity, 0, 255);

            AnimatorSet set = new AnimatorSet();
            // Mirror of state 1: the icon and title go from 0 to 255 and the color runs back to
            // primaryColor.
            set.play(iconTransition)
                    .with(createColorAnimator(fromColor, toColor).setDuration(animationDuration))
                    .with(createTitleAlphaAnimator(toAlpha, fromAlpha).setDuration(animationDuration))
                    .with(createStateAnimator(where));
            set.setInterpolator(new DecelerateInterpolator());
            set.start();
            fab.hide(true);
        } else if (where == 2) {
            // No color, icon or title change here. The menu icons only rise from 100, the alpha
            // that startAlphaAnimation leaves them at in state 1, to 255.
            ValueAnimator alphaAnimator = createMenuAlphaAnimator(100, 255);
            alphaAnimator.setDuration(animationDuration / 2);
            alphaAnimator.start();
            this.state = where;
            fab.hide(false);
        }

    }

    private ValueAnimator createStateAnimator(final int targetState) {
        // Fades the menu icons out over 300 ms; the listener then switches to the target state
        // while the icons are invisible.
        ValueAnimator alphaAnimator = createMenuAlphaAnimator(255, 0);
        alphaAnimator.setDuration(animationDuration / 2);

        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                activity.invalidateOptionsMenu();
                // state must be set before startAlphaAnimation, because that method picks its end
                // alpha from it.
                state = targetState;
                startAlphaAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return alphaAnimator;
    }

    private void startAlphaAnimation() {
        // Example: after a transition to 1 the icons end at alpha 100; after any other transition
        // they end at 255.
        ValueAnimator menuAnimator = createMenuAlphaAnimator(0, state == 1 ? 100 : 255);
        menuAnimator.setDuration(animationDuration / 2);
        menuAnimator.start();
    }

    private ValueAnimator createMenuAlphaAnimator(int fromAlpha, int toAlpha) {
        ValueAnimator menuAlphaAnimator = ValueAnimator.ofInt(fromAlpha, toAlpha);
        menuAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every item in actionMenuItems must have an icon, or getIcon returns null and the
                // update fails. The menu is invalidated on each frame so the new alpha shows.
                int newAlpha = (int) animation.getAnimatedValue();
                for (MenuItem item : actionMenuItems) {
                    item.getIcon().setAlpha(newAlpha);
                }
                activity.invalidateOptionsMenu();
            }
        });
        return menuAlphaAnimator;
    }

    private ValueAnimator createIconAlphaAnimator(Context context, int fromAlpha, int toAlpha) {
        // One Drawable is loaded per animator, and that same instance gets a new alpha and is
        // passed to actionBar.setIcon each frame.
        final Drawable homeIcon = context.getResources().getDrawable(R.drawable.ic_icon_actionbar);
        final ValueAnimator iconAnimator = ValueAnimator.ofInt(fromAlpha, toAlpha);
        iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newAlpha = (int) animation.getAnimatedValue();
                homeIcon.setAlpha(newAlpha);
                actionBar.setIcon(homeIcon);
            }
        });
        iconAnimator.setDuration(animationDuration);
        return iconAnimator;
    }

    private ValueAnimator createTitleAlphaAnimator(int fromAlpha, int toAlpha) {
        ValueAnimator titleAlphaAnimator = ValueAnimator.ofInt(fromAlpha, toAlpha);
        titleAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int aValue = (int) animation.getAnimatedValue();
                span.setAlpha(aValue);
                // Setting the same span object again over the whole title moves it rather than
                // adding a second one, so only one alpha applies.
                title.setSpan(span, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                actionBar.setTitle(title);
                // Turning title display off and back on after setTitle makes the bar show the
                // title again with the span's new alpha.
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
            }
        });
        return titleAlphaAnimator;
    }

    private ValueAnimator createColorAnimator(final int fromColor, final int toColor) {
        // Each delta is from minus to, so each channel is from - delta * percent / 100 with
        // integer division. Example: red 200 to 100 gives delta 100, and at percent 40 red is 200
        // - 40 = 160.
        final int deltaAlpha = Color.alpha(fromColor) - Color.alpha(toColor);
        final int deltaGreen = Color.green(fromColor) - Color.green(toColor);
        final int deltaBlue = Color.blue(fromColor) - Color.blue(toColor);
        final int deltaRed = Color.red(fromColor) - Color.red(toColor);

        // Runs from 0 to 100 as a percentage; its length comes from the setDuration call in
        // transitionTo, since none is set here.
        final ValueAnimator colorAnimation = ValueAnimator.ofInt(0, 100);

        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int percent = (int) animation.getAnimatedValue();
                final int newColor = Color.argb(
                        Color.alpha(fromColor) - (deltaAlpha * percent) / 100,
                        Color.red(fromColor) - (deltaRed * percent) / 100,
                        Color.green(fromColor) - (deltaGreen * percent) / 100,
                        Color.blue(fromColor) - (deltaBlue * percent) / 100);

                ColorDrawable color = new ColorDrawable(newColor);
                actionBar.setBackgroundDrawable(color);
                // The system bars get the same drawable the bar gets, every frame.
                tintManager.setTintDrawable(color);
            }
        });

        return colorAnimation;
    }

    /**
     * Keeps the span's RGB and replaces its alpha. alpha starts at 0, so the title is transparent
     * until setAlpha is called.
     */
    public class TitleColorSpan extends ForegroundColorSpan {
        private int alpha;

        public TitleColorSpan(int color) {
            super(color);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Example: a white span with alpha 128 paints half-transparent white.
            ds.setColor(getColorWithAlpha());
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        private int getColorWithAlpha() {
            int color = getForegroundColor();
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }
    }
}
