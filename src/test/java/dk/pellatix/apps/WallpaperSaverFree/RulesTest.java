/*
 * Tests the app's rules one unit at a time, each on the file system or objects directly. It covers
 * the key/value file-name format, the error dialogs for names that do not fit it, newest-first
 * sorting by the t field, hash-based deduplication in ImageSaver, the gallery's span and size math
 * with selection, and WallpaperDeleteTask's failure reporting. The last part includes a run with
 * sync on and a revoked token. Names follow the pattern key#!value, with pairs joined by !#, as in
 * id#!a!#t#!100.png.
 */
package dk.pellatix.apps.WallpaperSaverFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.preference.PreferenceManager;

import dk.pellatix.apps.WallpaperSaverFree.controller.comparator.CacheTimeComparator;
import dk.pellatix.apps.WallpaperSaverFree.controller.tasks.WallpaperDeleteTask;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.BitmapHasher;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.FileNameCodec;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.ImageSaver;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperEntryFactory;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperSetter;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperSharer;
import dk.pellatix.apps.WallpaperSaverFree.exception.FileNameNotEncodedException;
import dk.pellatix.apps.WallpaperSaverFree.model.WallpaperEntry;
import dk.pellatix.apps.WallpaperSaverFree.model.event.WallpaperAction;
import dk.pellatix.apps.WallpaperSaverFree.view.adapter.GalleryAdapter;
import dk.pellatix.apps.WallpaperSaverFree.view.list.ViewCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RulesTest extends AppTest {

    @Test
    public void fileNameCodecEncodesDecodesAndRefuses() throws Exception {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("id", "5");
        properties.put("m", "Wow!");
        properties.put("t", "100");
        // HashMap order is not fixed, so the test compares the decoded map rather than a
        // particular name string.
        String name = FileNameCodec.encodeName(properties);
        assertTrue(name.endsWith(".png"));
        assertEquals(properties, FileNameCodec.decodeName(name));
        // a pair without a value, and a value that ends like a delimiter
        assertEquals("", FileNameCodec.decodeName("id#!5!#m.png").get("m"));
        // Decoding has to keep a trailing # that belongs to the value and not take it as part of a
        // delimiter.
        assertEquals("x#", FileNameCodec.decodeName("m#!x#.png").get("m"));

        assertEquals("a.png", FileNameCodec.stripTempSuffix(FileNameCodec.toTempName("a.png")));
        // A name with an id pair but a .jpg ending gives an empty id, not "5".
        assertEquals("", FileNameCodec.getIdFromName("id#!5.jpg"));
        try {
            // A name with no encoded pairs must throw FileNameNotEncodedException, not return an
            // empty map.
            FileNameCodec.decodeName("photo.jpg");
            fail();
        } catch (FileNameNotEncodedException expected) {
        }
    }

    @Test
    public void namesThatDontFitGiveTheErrorDialogWithFeedback() {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // photo.jpg does not fit the name format, so sharing it shows the share error dialog
        // instead of starting a share.
        WallpaperSharer.shareWallpaper(activity, new File("photo.jpg"));
        assertEquals(app.getString(R.string.error_share_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // This name has an id and a q pair, with q set to "other", and that is enough to make
        // setWallpaper show the default error dialog.
        WallpaperSetter.setWallpaper("/x", activity, "id#!1!#q#!other.png", WallpaperSetter.WallpaperTarget.BOTH);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_default_title), shadowOf(dialog).getTitle().toString());
        // The negative button offers feedback: it starts an activity whose EXTRA_INTENT is a
        // mailto to the author's address.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        android.content.Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertTrue(email.getDataString().startsWith("mailto:" + app.getString(R.string.author_email_address)));
    }

    @Test
    public void cacheTimeComparatorPutsTheNewestFirst() {
        List<String> names = new ArrayList<>(Arrays.asList("id#!a!#t#!100.png", "plain.png", "id#!b!#t#!300.png", "id#!c!#t#!200.png"));
        // The newest t value comes first, and plain.png has no t, so it sorts after the three
        // timed names.
        names.sort(new CacheTimeComparator());
        assertEquals(Arrays.asList("id#!b!#t#!300.png", "id#!c!#t#!200.png", "id#!a!#t#!100.png"), names.subList(0, 3));
        // times further apart than an int holds
        assertTrue(new CacheTimeComparator().compare("id#!a!#t#!1000.png", "id#!b!#t#!3000001000.png") > 0);
    }

    @Test
    public void imageSaverCountsAndFindsTheNewest() throws Exception {
        String hash = BitmapHasher.computeHash(image(Color.RED));
        // The hash depends only on the pixels, so two separately made red images hash the same and
        // a blue one does not.
        assertEquals(hash, BitmapHasher.computeHash(image(Color.RED)));
        assertNotEquals(hash, BitmapHasher.computeHash(image(Color.BLUE)));

        File old = writeWallpaper(hash, 100, Color.RED);
        File newer = writeWallpaper(hash, 200, Color.RED);
        // Any name with the same id resolves to the newest saved file with that id, and a
        // directory prefix is kept when a path is given.
        assertEquals(newer.getName(), ImageSaver.resolveWallpaperPath(app, old.getName()));
        assertEquals(newer.getName(), ImageSaver.resolveWallpaperPath(app, newer.getName()));
        assertEquals(newer.getPath(), ImageSaver.resolveWallpaperPath(app, old.getPath()));
        // A name without the encoded format is returned unchanged.
        assertEquals("plain.jpg", ImageSaver.resolveWallpaperPath(app, "plain.jpg"));

        // Saving pixels whose hash is already stored returns "up" and renames the newest file
        // instead of writing a new one, so the old name no longer exists.
        assertEquals("up", ImageSaver.saveBitmap(app, image(Color.RED), "std"));
        assertFalse(newer.exists());
        String renamed = ImageSaver.findExistingWallpaper(app, "id", hash, "std");
        // The renamed file's n field is now 2, the count of times this wallpaper has been saved.
        assertEquals("2", FileNameCodec.decodeName(renamed).get("n"));
        // A hash that has not been seen gives "new".
        assertEquals("new", ImageSaver.saveBitmap(app, image(Color.GREEN), "std"));
    }

    @Test
    public void galleryAdapterSpansSizesAndSelection() throws Exception {
        List<WallpaperEntry> entries = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Each entry's t is its loop index, so the four wallpapers have distinct times. The
            // empty entry is added last at position 4.
            entries.add(WallpaperEntryFactory.createEntry(folder(), writeWallpaper("" + i, i, Color.RED).getName()));
        }
        entries.add(WallpaperEntryFactory.createEmptyEntry());
        GalleryAdapter adapter = new GalleryAdapter(app, entries, R.layout.item);
        // Position 0 spans 3 by 2, position 1 spans 2, position 2 spans 1, and the empty entry at
        // position 4 spans 2.
        assertEquals(3, adapter.calculateSpan(0, entries.get(0)).getX());
        assertEquals(2, adapter.calculateSpan(0, entries.get(0)).getY());
        assertEquals(2, adapter.calculateSpan(1, entries.get(1)).getX());
        assertEquals(1, adapter.calculateSpan(2, entries.get(2)).getX());
        assertEquals(2, adapter.calculateSpan(4, entries.get(4)).getX());

        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        assertEquals(width, adapter.getColumnWidth(1));
        // The default item height is the screen height divided by 1.6182, halved, truncated and
        // doubled, so it is always even. For example, 1920 gives 1186.5, then 593.2, then 593,
        // then 1186.
        assertEquals((int) (height / 1.6182 / 2.0) * 2, adapter.getItemHeight(2));
        adapter.toggleSelection(1);
        adapter.setColumnCount(3);
        assertEquals(width / 3, adapter.getColumnWidth(1));
        // With three columns each cell is square, a third of the screen width.
        assertEquals(width / 3, adapter.getItemHeight(2));
        // Changing the column count keeps the current selection.
        assertEquals(Arrays.asList(1), adapter.getSelectedPositions());

        adapter.selectNonFavorites();
        assertEquals(4, adapter.getSelectedCount());
        // selectNonFavorites selects the four wallpapers but not the empty entry.
        assertFalse(adapter.getSelectedPositions().contains(4));
    }

    @Test
    public void deleteTaskReportsWhatItCouldNotDelete() throws Exception {
        List<WallpaperAction> removed = new ArrayList<>();
        ViewCallback callback = new ViewCallback() {
            @Override
            public void queueAction(WallpaperAction action) {
                removed.add(action);
            }

            @Override
            public void refresh() {
            }
        };
        // This file is never written, so deleting it fails.
        File gone = new File(folder(), "id#!9!#t#!1.png");
        List<WallpaperEntry> one = new ArrayList<>(Arrays.asList(new WallpaperEntry(1, gone, null, false)));
        new WallpaperDeleteTask(app, one, callback).execute();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // One failed entry gives the singular toast, and two give the plural one. No action is
        // queued for either.
        assertEquals(app.getString(R.string.toast_wallpaper_not_deleted), ShadowToast.getTextOfLatestToast());

        List<WallpaperEntry> two = new ArrayList<>(Arrays.asList(new WallpaperEntry(1, gone, null, false), new WallpaperEntry(2, gone, null, false)));
        new WallpaperDeleteTask(app, two, callback).execute();
        // The wait compares the toast text with the plural message because the toast from the
        // first run is still the latest one until the second task posts its own.
        waitFor(() -> app.getString(R.string.toast_wallpapers_not_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(removed.isEmpty());

        // with sync on and a revoked token, sync is switched off and deleting stops
        File account = Files.createTempDirectory("dropbox").toFile();
        // The dropbox.folder system property sets the account folder that DropboxTest's requestor
        // uses, and it is cleared once the wait is over.
        System.setProperty("dropbox.folder", account.getAbsolutePath());
        String token = DropboxTest.requestor().issueToken();
        DropboxTest.requestor().revokeToken(token);
        // A revoked token is stored and sync is turned on, so the delete has to contact the sync
        // side and is refused.
        app.getSharedPreferences("dropbox-auth", 0).edit().putString("access-token", token).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableDropboxSync", true).commit();
        File kept = writeWallpaper("7", 7, Color.RED);
        new WallpaperDeleteTask(app, new ArrayList<>(Arrays.asList(new WallpaperEntry(7, kept, null, false))), callback).execute();
        // Sync being switched off shows that the refusal was handled, and the local file is still
        // there afterwards because deleting stopped.
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enableDropboxSync", true));
        System.clearProperty("dropbox.folder");
        assertTrue(kept.exists());
    }
}
