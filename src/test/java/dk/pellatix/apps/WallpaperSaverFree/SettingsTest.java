/*
 * Drives the preferences activity under Robolectric: each test builds it with open(), clicks
 * preferences by key, then checks the default SharedPreferences, the job scheduler, started
 * activities and services, dialogs, the clipboard and toasts. click and press both end with a
 * waitFor call. dialog() always reads the latest alert dialog, so each check must follow the step
 * that shows it. moveTo strings together the folder dialog, the picker request and a hand-fed
 * result, and the move tests use it to reach each outcome dialog.
 */
package dk.pellatix.apps.WallpaperSaverFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nononsenseapps.filepicker.FilePickerActivity;

import dk.pellatix.apps.WallpaperSaverFree.controller.JobDelegate;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.preference.AWallpaperSaverPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsTest extends AppTest {
    /**
     * Set only by open(); click and moveTo dereference it, so every test calls open() first. Tests
     * that seed preferences do so before open(), so the screen reads them when it is built.
     */
    private AWallpaperSaverPreferences screen;

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void open() {
        screen = Robolectric.buildActivity(AWallpaperSaverPreferences.class).setup().get();
    }

    @SuppressWarnings("deprecation")
    private void click(String key) {
        // An unknown key gives null here and the next line throws, so each key passed must be on
        // the screen.
        Preference preference = screen.findPreference(key);
        preference.performClick(screen.getPreferenceScreen());
        // The condition is already true, so this waits for no state; where work must finish after
        // a click, the test awaits it with its own waitFor condition.
        waitFor(() -> true);
    }

    private AlertDialog dialog() {
        // Gives the most recently shown alert dialog of the test, which can be an older one when
        // the last step showed none; moveTo guards against that.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        waitFor(() -> true);
    }

    @Test
    public void autosaveSchedulesOrCancelsTheCheck() {
        open();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first click must turn the stored disable flag on, so it starts off, and no auto-save
        // job may then be pending.
        click("autosave");
        // The fallback given to getBoolean is always the opposite of the expected value, here and
        // in later checks, so a key that was never written fails.
        assertTrue(prefs().getBoolean(app.getString(R.string.KEY_DISABLE_AUTO_SAVE_BOOL), false));
        assertNull(scheduler.getPendingJob(JobDelegate.JOB_ID_AUTO_SAVE));

        click("autosave");
        assertFalse(prefs().getBoolean(app.getString(R.string.KEY_DISABLE_AUTO_SAVE_BOOL), true));
        assertNotNull(scheduler.getPendingJob(JobDelegate.JOB_ID_AUTO_SAVE));
        // getNextStartedService takes the next queued service intent: turning auto save back on
        // must both schedule the job and start a service marked as started by hand.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("startedManually", false));

        click("autosave");
        assertNull(scheduler.getPendingJob(JobDelegate.JOB_ID_AUTO_SAVE));
    }

    @Test
    public void notificationsSwitchStoresItsOpposite() {
        open();
        // The click is on showNotifications but the value checked is disableNotifications, which
        // the first click sets to true and the second back to false.
        click("showNotifications");
        assertTrue(prefs().getBoolean("disableNotifications", false));
        click("showNotifications");
        assertFalse(prefs().getBoolean("disableNotifications", true));
    }

    @Test
    public void lockedItemsOpenThePurchaseDialogAndStayUnchanged() {
        open();
        click("enableHeartItem");
        // No purchase key is set in this test; after the click the heart setting reads true and
        // MainActivity is started with showIABDialog.
        assertTrue(prefs().getBoolean("enableHeartItem", false));
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("showIABDialog", false));

        click("enableDropboxSync");
        assertFalse(prefs().getBoolean("enableDropboxSync", true));
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("showIABDialog", false));
    }

    @Test
    public void unlockedHeartItemChangesTheGallerySetting() {
        // commit() writes at once, and it runs before open(), so the screen sees the purchase when
        // it is built.
        prefs().edit().putBoolean(app.getString(R.string.iab_bought_unlockable_features_key), true).commit();
        open();
        click("enableHeartItem");
        assertFalse(prefs().getBoolean("enableHeartItem", true));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void rateMoreAppsShareAndTheEmptyItems() {
        open();
        click("rateapp");
        assertEquals(app.getString(R.string.rate_title_start) + " " + app.getString(R.string.rate_title_end),
                shadowOf(dialog()).getTitle().toString());

        click("marketing");
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/dev?id="));

        click("shareapp");
        // The started activity is a chooser, and the share intent itself sits in its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_content) + "\nhttp://play.google.com/store/apps/details?id=" + app.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        click("faq");
        click("pluscommunity");
        // The intents of the earlier clicks were already taken off the queue, so null here means
        // neither faq nor pluscommunity started an activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void folderPathCopiesAndChangesThroughThePicker() throws Exception {
        File wallpaper = writeWallpaper("1", 100, Color.RED);
        open();
        click("getFolderPathPref");
        assertEquals(folder(), shadowOf(dialog()).getMessage().toString());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(folder(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied path to clipboard.", ShadowToast.getTextOfLatestToast());

        click("getFolderPathPref");
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());

        // the user types a new folder in the picker and confirms it
        File target = new File(app.getFilesDir(), "moved");
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        // Relies on the picker's layout: the first child of its content is a row whose first view
        // takes the path and whose second confirms it.
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(target.getAbsolutePath());
        layout.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Uri chosen = shadowOf(picker).getResultIntent().getData();
        assertEquals(Uri.fromFile(target), chosen);

        // The picker's result is handed to the screen by hand, together with the request intent
        // that started the picker.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        // The move runs in the background; the test waits until the wallpaper file shows up in the
        // new folder.
        waitFor(() -> new File(target, wallpaper.getName()).exists());
        waitFor(() -> "Restart".equals(shadowOf(dialog()).getTitle().toString()));
        assertEquals(target.getAbsolutePath(), prefs().getString("wallpaperPath", null));
    }

    /** Picks a folder in the picker as the screen's result, and waits for the move's outcome. */
    private AlertDialog moveTo(File target) {
        click("getFolderPathPref");
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        // Taken after the neutral press, so the wait below needs a different dialog than the last
        // one shown before the result arrives.
        AlertDialog before = dialog();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(target)));
        waitFor(() -> dialog() != before && dialog().isShowing() && shadowOf(dialog()).getTitle() != null
                && !shadowOf(dialog()).getTitle().toString().isEmpty());
        return dialog();
    }

    @Test
    public void moveOutcomesAndRevert() throws Exception {
        File first = writeWallpaper("1", 100, Color.RED);
        File second = writeWallpaper("2", 200, Color.BLUE);
        String old = folder();
        open();

        // some moved: a folder in the way of one file
        File target = new File(app.getFilesDir(), "partly");
        // A directory named like the second wallpaper sits in the target, so that file can't be
        // moved there while the first can: 1 of 2 fails.
        new File(target, second.getName()).mkdirs();
        AlertDialog partly = moveTo(target);
        assertEquals(app.getString(R.string.viewwallpaper_error_load_sd_title), shadowOf(partly).getTitle().toString());
        assertEquals("1 of 2 wallpapers could not be moved.", shadowOf(partly).getMessage().toString());
        // The positive button undoes the move: the first wallpaper is back in place, a Restart
        // dialog follows and wallpaperPath keeps the old folder.
        partly.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> first.exists() && "Restart".equals(shadowOf(dialog()).getTitle().toString()));
        assertEquals(old, prefs().getString("wallpaperPath", null));

        // accepting a partial move keeps the new folder
        AlertDialog again = moveTo(target);
        // The blocking directory is still in target, so this move gives the same partial outcome;
        // the negative button then stores target as the folder.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "Restart".equals(shadowOf(dialog()).getTitle().toString()));
        assertEquals(target.getAbsolutePath(), prefs().getString("wallpaperPath", null));

        // none moved: the target is a file
        File blocked = new File(app.getFilesDir(), "blocked");
        blocked.createNewFile();
        assertEquals(app.getString(R.string.move_wallpapers_error_not_able_to_use_path_title),
                shadowOf(moveTo(blocked)).getTitle().toString());

        // a folder that can't be read
        prefs().edit().putString("wallpaperPath", new File(app.getFilesDir(), "missing").getAbsolutePath()).commit();
        // The folder named was never created, and target is the folder from the partial move, so
        // only the source has changed.
        assertEquals(app.getString(R.string.move_wallpapers_error_not_able_to_use_path_title),
                shadowOf(moveTo(target)).getTitle().toString());
    }

    @Test
    public void unpaidSeeThePurchaseItemAndItOpensThePurchaseDialog() {
        open();
        ListView items = screen.getListView();
        int position = 0;
        // Walks the adapter until the item whose key is purchaseApp, so that item must be listed
        // for a user who has not paid.
        while (!"purchaseApp".equals(((Preference) items.getAdapter().getItem(position)).getKey())) {
            position++;
        }
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertTrue(screen.isFinishing());
        // MainActivity is built from the started intent to check that it shows the dialog with a
        // visible buy button.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.iab_button_buy).isShown());
    }
}
