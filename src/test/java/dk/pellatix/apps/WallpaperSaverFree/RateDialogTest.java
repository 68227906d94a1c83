/*
 * Tests the rate dialog from two entry points: the rateapp settings item and the extra tile shown
 * after the saved wallpapers. rate taps a chosen star, confirms the dialog, and returns the
 * activity the confirmation started. Five stars lead to a market URI for the app's package and two
 * stars to a mailto intent for the author, so a high rating goes to the store and a low one to
 * feedback.
 */
package dk.pellatix.apps.WallpaperSaverFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RatingBar;

import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.preference.AWallpaperSaverPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RateDialogTest extends AppTest {

    /** Taps the middle of that star of the open rate dialog, as the platform draws its stars, and confirms. */
    private Intent rate(Activity activity, int star) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The RatingBar is expected to be the first child of the dialog's custom view.
        RatingBar bar = (RatingBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        // The bar has no size until layout has run, and touch positions are only meaningful after
        // it does.
        waitFor(() -> bar.getWidth() > 0);
        RatingBar sample = new RatingBar(activity);
        // A zero measure spec means UNSPECIFIED, so the sample takes its natural width for the
        // default five stars. This assumes the dialog's stars are drawn at that width from the
        // left padding.
        sample.measure(0, 0);
        float starWidth = (sample.getMeasuredWidth() - sample.getPaddingLeft() - sample.getPaddingRight()) / 5f;
        // Aims at the centre of the chosen star. For example, star 2 lands at the left padding
        // plus 1.5 star widths, which stays clear of the edges between stars.
        float x = bar.getPaddingLeft() + (star - 0.5f) * starWidth;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
        // If the tap missed, this check fails here, before the dialog is confirmed.
        assertEquals(star, bar.getRating(), 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation may start its activity later, so the test waits until one has been
        // started before taking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsItemRatesHighToTheStoreAndLowToFeedback() {
        AWallpaperSaverPreferences screen = Robolectric.buildActivity(AWallpaperSaverPreferences.class).setup().get();
        screen.findPreference("rateapp").performClick(screen.getPreferenceScreen());
        assertTrue(rate(screen, 5).getDataString().startsWith("market://details?id=" + app.getPackageName()));

        // The preference is clicked again because the first confirmation closed the dialog.
        screen.findPreference("rateapp").performClick(screen.getPreferenceScreen());
        Intent email = rate(screen, 2);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getDataString().startsWith("mailto:" + app.getString(R.string.author_email_address)));
    }

    @Test
    public void heartTileRatesToo() throws Exception {
        writeWallpaper("1", 100, Color.RED);
        writeWallpaper("2", 200, Color.BLUE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Two wallpapers plus one extra item make 3, so position 2 is the tile after the saved
        // wallpapers.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.scrollToPosition(2);
        // The RecyclerView binds the holder only after scrolling and layout, so the test waits
        // before reading it.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.container).performClick();
        assertEquals(Intent.ACTION_SENDTO, rate(activity, 2).getAction());
    }
}
