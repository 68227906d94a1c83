package dk.pellatix.apps.WallpaperSaverFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;

import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.preference.AWallpaperSaverPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RateDialogTest extends AppTest {

    /** Gives the open rate dialog that many stars and confirms. */
    private Intent rate(Activity activity, int stars) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) shadowOf(dialog).getView()).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsItemRatesHighToTheStoreAndLowToFeedback() {
        AWallpaperSaverPreferences screen = Robolectric.buildActivity(AWallpaperSaverPreferences.class).setup().get();
        screen.findPreference("rateapp").performClick(screen.getPreferenceScreen());
        assertTrue(rate(screen, 5).getDataString().startsWith("market://details?id=" + app.getPackageName()));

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
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.scrollToPosition(2);
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.container).performClick();
        assertEquals(Intent.ACTION_SENDTO, rate(activity, 2).getAction());
    }
}
