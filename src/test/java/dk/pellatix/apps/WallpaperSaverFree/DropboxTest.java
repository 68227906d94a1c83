/*
 * Drives the Dropbox sync end to end against a fresh temporary folder named by the dropbox.folder
 * property, which the tests treat as the account's remote files. Helpers link an account by
 * storing a token under access-token in the dropbox-auth preferences and turning enableDropboxSync
 * on, put red PNGs into that folder, and run TDropboxFolderSync as a service. Tests then check the
 * local wallpaper folder, the remote folder, the preferences, the last broadcast and notification
 * 0. Every test starts with AuthActivity.result cleared and the bought-features flag stored as
 * true.
 */
package dk.pellatix.apps.WallpaperSaverFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;

import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.OkHttp3Requestor;

import dk.pellatix.apps.WallpaperSaverFree.controller.tasks.TDropboxFolderSync;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.preference.AWallpaperSaverPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DropboxTest extends AppTest {
    private File account;

    @Before
    public void account() throws Exception {
        // Each test gets its own empty remote folder, so files one test writes are never seen by
        // the next.
        account = Files.createTempDirectory("dropbox").toFile();
        System.setProperty("dropbox.folder", account.getAbsolutePath());
        // AuthActivity.result is static and outlives a test, so it is cleared here so that one
        // test's sign-in result does not carry into the next.
        AuthActivity.result = null;
        prefs().edit().putBoolean(app.getString(R.string.iab_bought_unlockable_features_key), true).commit();
    }

    @After
    public void noAccount() {
        // Only the property is cleared; the temporary directory is left where it is.
        System.clearProperty("dropbox.folder");
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The account in the "dropbox.folder" property. */
    static OkHttp3Requestor requestor() {
        // The tests use this requestor to issue, revoke and check tokens.
        return new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient());
    }

    private String token() {
        // Returns null when no token is stored, which is how the tests tell that the app signed
        // out.
        return app.getSharedPreferences("dropbox-auth", Context.MODE_PRIVATE).getString("access-token", null);
    }

    /** A linked account: a token the sign-in issued, and sync on. */
    private void linked() throws Exception {
        // The order matters: the token is stored before the switch is turned on.
        String token = requestor().issueToken();
        app.getSharedPreferences("dropbox-auth", Context.MODE_PRIVATE).edit().putString("access-token", token).commit();
        prefs().edit().putBoolean("enableDropboxSync", true).commit();
    }

    private File remote(String name) throws Exception {
        // Every remote file is the same red image; the tests only look at names and whether files
        // exist.
        return writePng(new File(account, name), Color.RED);
    }

    private void sync() {
        runService(new Intent(app, TDropboxFolderSync.class));
    }

    /** What this process has open, by path. */
    private static List<String> openFiles() {
        List<String> open = new ArrayList<>();
        // Each entry under /proc/self/fd is a link to what that descriptor has open, so reading
        // the links gives the open paths.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // A descriptor that closes between the listing and this read throws, and it is
                // simply skipped.
                open.add(Files.readSymbolicLink(fd.toPath()).toString());
            } catch (IOException closedMeanwhile) {
            }
        }
        return open;
    }

    /** Deletes the second tile of the gallery, as the user does. */
    private void deleteSecondTile() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Three tiles are two wallpapers plus the heart tile, so position 1 is the older of the
        // two wallpapers.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container).performLongClick();
        // The contextual ActionMode is read from the fragment's actionMode field, since the test
        // presses its delete item directly.
        ActionMode mode = ReflectionHelpers.getField(activity.getFragmentManager().findFragmentById(R.id.container), "actionMode");
        mode.getMenu().performIdentifierAction(R.id.menu_contextual_delete, 0);
        // Confirms the delete dialog; the deletion itself finishes later, so callers wait for the
        // file to disappear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private Notification linkMissing() {
        // Reads notification id 0, which is the id the sync uses for the missing-link notice in
        // these tests.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void signInFromSettingsSyncsIntoTheOpenGallery() throws Exception {
        // One local wallpaper and two remote ones: the gallery first shows a single tile (no
        // heart), and four once both downloads arrive.
        writeWallpaper("1", 100, Color.RED);
        remote("id#!2!#q#!std!#n#!1!#m#!!#t#!200.png");
        remote("id#!3!#q#!std!#n#!1!#m#!!#t#!300.png");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = main.get().findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Clears the services the gallery started, so the next-started-service check below only
        // sees what the sign-in starts.
        shadowOf(app).clearStartedServices();
        main.pause().stop();

        ActivityController<AWallpaperSaverPreferences> controller = Robolectric.buildActivity(AWallpaperSaverPreferences.class).setup();
        AWallpaperSaverPreferences screen = controller.get();
        screen.findPreference("enableDropboxSync").performClick(screen.getPreferenceScreen());
        Intent auth = shadowOf(screen).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());

        // Running AuthActivity with the settings screen's intent completes the sign-in; pausing
        // and resuming the screen then lets it pick up the result.
        Robolectric.buildActivity(AuthActivity.class, auth).setup();
        controller.pause().resume();
        assertTrue(prefs().getBoolean("enableDropboxSync", false));
        assertNotNull(token());
        assertEquals(TDropboxFolderSync.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        runStartedServices();

        controller.pause().stop().destroy();
        // The gallery is brought back to the front after the sync to check that it takes in the
        // downloaded files.
        main.restart().resume();
        // the two downloads and the heart tile
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void syncUploadsRenamesAndDownloads() throws Exception {
        linked();
        File localOnly = writeWallpaper("1", 100, Color.RED);
        File both = writeWallpaper("2", 200, Color.BLUE);
        // The test expects the sync to remove this remote file.
        File renamed = remote("id#!2!#q#!std!#n#!1!#m#!!#t#!150.png");
        File remoteOnly = remote("id#!3!#q#!std!#n#!1!#m#!!#t#!300.png");
        sync();
        // no file of the transfers is left open
        assertFalse(openFiles().contains(localOnly.getCanonicalPath()));
        assertFalse(openFiles().contains(new File(folder(), remoteOnly.getName()).getCanonicalPath()));

        assertTrue(new File(account, localOnly.getName()).exists());
        assertTrue(new File(account, both.getName()).exists());
        assertFalse(renamed.exists());
        assertTrue(new File(folder(), remoteOnly.getName()).exists());
        // The last broadcast must announce the downloaded file with IS_DOWNLOADED set.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(remoteOnly.getName(), broadcast.getStringExtra("WALLPAPER_NAME"));
        assertTrue(broadcast.getBooleanExtra("IS_DOWNLOADED", false));
    }

    @Test
    public void revokedTokenTurnsSyncOffAndNotifies() throws Exception {
        linked();
        // The stored token is revoked before the sync, so the sync's first request fails with an
        // invalid token.
        requestor().revokeToken(token());
        sync();
        assertFalse(prefs().getBoolean("enableDropboxSync", true));
        assertEquals(app.getString(R.string.wallpaper_notification_dropbox_link_missing_title),
                linkMissing().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void noClientNotifiesAndLeavesSyncOn() throws Exception {
        // Sync is switched on but no token is stored, so there is no client to sync with.
        prefs().edit().putBoolean("enableDropboxSync", true).commit();
        sync();
        // Unlike a revoked token, a missing one leaves the switch on and only posts the notice.
        assertTrue(prefs().getBoolean("enableDropboxSync", false));
        assertNotNull(linkMissing());

        // deleting still works on this device
        writeWallpaper("1", 300, Color.BLUE);
        File older = writeWallpaper("2", 200, Color.RED);
        deleteSecondTile();
        waitFor(() -> !older.exists());
    }

    @Test
    public void switchingSyncOffSignsOutAndRevokes() throws Exception {
        linked();
        String token = token();
        AWallpaperSaverPreferences screen = Robolectric.buildActivity(AWallpaperSaverPreferences.class).setup().get();
        // Runs the services the settings screen started when it opened, before the switch is
        // clicked.
        runStartedServices();
        screen.findPreference("enableDropboxSync").performClick(screen.getPreferenceScreen());
        assertFalse(prefs().getBoolean("enableDropboxSync", true));
        // Revoking happens after the click returns, so the token is checked until the check throws
        // InvalidAccessTokenException.
        waitFor(() -> {
            try {
                requestor().checkToken(token);
                return false;
            } catch (InvalidAccessTokenException revoked) {
                return true;
            }
        });
        assertNull(token());
    }

    @Test
    public void deletingAWallpaperDeletesItRemotely() throws Exception {
        linked();
        writeWallpaper("1", 300, Color.BLUE);
        File older = writeWallpaper("2", 200, Color.RED);
        // A remote file with the same name as the local one that gets deleted.
        File remoteCopy = remote(older.getName());
        deleteSecondTile();
        waitFor(() -> !older.exists());
        assertFalse(remoteCopy.exists());
    }

    @Test
    public void syncBranches() throws Exception {
        linked();
        // an empty local folder: every remote file is downloaded
        new File(folder()).mkdirs();
        File remoteOnly = remote("id#!3!#q#!std!#n#!1!#m#!!#t#!300.png");
        sync();
        assertTrue(new File(folder(), remoteOnly.getName()).exists());

        // a remote name that doesn't decode ends the sync before any transfer
        File local = writeWallpaper("4", 400, Color.GREEN);
        // notes.txt is a name the sync cannot decode; the test expects the sync to stop there, so
        // local wallpaper 4 is never uploaded.
        Files.write(new File(account, "notes.txt").toPath(), new byte[]{1});
        sync();
        assertFalse(new File(account, local.getName()).exists());
    }
}
