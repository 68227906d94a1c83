/*
 * Exercises the main gallery through MainActivity: the tile order, the heart tile, list and grid
 * layouts, live updates from broadcasts, the zoomed image view and its set, share and delete
 * actions, and contextual multi-select delete. Each test writes wallpapers and then calls start
 * with the tile count it expects, which builds the activity and waits until the adapter reaches
 * that count. Helpers run the main looper for three seconds to finish animations, scroll a tile
 * into view when needed, read the action bar helper's state by reflection, and draw a view to read
 * the colour of its middle pixel.
 */
package dk.pellatix.apps.WallpaperSaverFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import dk.pellatix.apps.WallpaperSaverFree.controller.JobDelegate;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.ActionBarAnimationHelper;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.StorageUtils;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;
import dk.pellatix.apps.WallpaperSaverFree.view.adapter.GalleryAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

public class GalleryTest extends AppTest {
    private MainActivity activity;
    private RecyclerView list;

    private void start(int expectedItems) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.my_recycler_view);
        // Waits until the adapter reaches the expected count, then runs the looper so any running
        // animations finish.
        waitFor(() -> list.getAdapter().getItemCount() == expectedItems);
        animate();
    }

    private static void animate() {
        // Three seconds of main-looper time covers the open, close and layout animations the tests
        // wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private GalleryAdapter adapter() {
        return (GalleryAdapter) list.getAdapter();
    }

    private View tile(int position) {
        // A position that is off screen has no view holder, so the list is scrolled to it and laid
        // out first.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            animate();
        }
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.container);
    }

    private int state() {
        // The action bar helper is a private field of the activity; the tests read its state as 2
        // while an image is open and as 0 after going back.
        ActionBarAnimationHelper helper = ReflectionHelpers.getField(activity, "actionBarAnimationHelper");
        return helper.state;
    }

    /** Opens a tile and waits for the expanded image. */
    private void open(int position) {
        tile(position).performClick();
        animate();
        // The expanded image view becomes visible only once the zoom has started, so the test
        // waits for that, then runs the animation to its end.
        waitFor(() -> activity.findViewById(R.id.expanded_image_scrollview).getVisibility() == View.VISIBLE);
        animate();
    }

    /** The colour drawn at the middle of the view. */
    private static int pixel(View view) {
        // The view is drawn into a bitmap of its own size; for a 100x200 view the sampled pixel is
        // at (50, 100).
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void startListsNewestFirstWithHeartLastAndQueuesTheStartUpSave() throws Exception {
        writeWallpaper("100", 100, Color.RED);
        writeWallpaper("300", 300, Color.GREEN);
        writeWallpaper("200", 200, Color.BLUE);
        // Three wallpapers plus the heart tile make four; they are listed newest first by their
        // times 300, 200 and 100, and each item's id is the hash of its name.
        start(4);

        assertEquals("300".hashCode(), adapter().getItem(0).getId());
        assertEquals("200".hashCode(), adapter().getItem(1).getId());
        assertEquals("100".hashCode(), adapter().getItem(2).getId());
        assertTrue(adapter().getItem(3).isHeartItem());
        // the first tile is loaded at the size computed for it
        ImageView image = tile(0).findViewById(R.id.image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // The loaded bitmap's width must equal the tile's layout width, which shows the image was
        // decoded at the tile's computed size.
        assertEquals(image.getLayoutParams().width, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        Intent save = shadowOf(app).getNextStartedService();
        assertTrue(save.getComponent().getClassName().endsWith("WallpaperChangedIntentService"));
        assertTrue(save.getBooleanExtra("startedManually", false));
        // a fresh install saves automatically, as the settings screen shows
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(scheduler.getPendingJob(JobDelegate.JOB_ID_AUTO_SAVE));
    }

    @Test
    public void galleryWaitsForTheStoragePermissions() throws Exception {
        writeWallpaper("100", 100, Color.RED);
        // With storage permissions denied the activity asks for them and shows no list yet.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(activity.findViewById(R.id.my_recycler_view));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // A results array of zeros means every permission was granted, since PERMISSION_GRANTED is
        // 0; 1001 is the request code passed back here.
        activity.onRequestPermissionsResult(1001, asked, new int[asked.length]);
        list = activity.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void heartTileHidesWithOneWallpaperOrWhenSwitchedOff() throws Exception {
        writeWallpaper("100", 100, Color.RED);
        // One wallpaper gives one tile: the heart tile is left out when there is only a single
        // wallpaper.
        start(1);
        writeWallpaper("200", 200, Color.BLUE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableHeartItem", false).commit();
        // Two wallpapers with enableHeartItem off give two tiles, and the second is a wallpaper
        // rather than the heart.
        start(2);
        assertFalse(adapter().getItem(1).isHeartItem());
    }

    @Test
    public void toggleSwitchesListAndGridAndIsKept() throws Exception {
        writeWallpaper("100", 100, Color.RED);
        start(1);
        shadowOf(activity).clickMenuItem(R.id.menu_toggle_view);
        // The first toggle sets three columns and stores viewType 1; the second goes back to a
        // single column.
        assertEquals(3, ((com.android.internal.widget.GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("viewType", 0));
        shadowOf(activity).clickMenuItem(R.id.menu_toggle_view);
        assertEquals(1, ((com.android.internal.widget.GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void broadcastsAddTiles() throws Exception {
        writeWallpaper("100", 100, Color.RED);
        writeWallpaper("200", 200, Color.BLUE);
        start(3);
        File saved = writeWallpaper("300", 300, Color.GREEN);
        app.sendBroadcast(new Intent("dk.pellatix.apps.WallpaperSaverFree.WALLPAPERS_UPDATED_BROADCAST")
                .putExtra("WALLPAPER_NAME", saved.getName()).putExtra("IS_NEW", true));
        File downloaded = writeWallpaper("50", 50, Color.GRAY);
        app.sendBroadcast(new Intent("dk.pellatix.apps.WallpaperSaverFree.WALLPAPERS_UPDATED_BROADCAST")
                .putExtra("WALLPAPER_NAME", downloaded.getName()).putExtra("IS_DOWNLOADED", true));
        waitFor(() -> adapter().getItemCount() == 5);
        assertEquals("300".hashCode(), adapter().getItem(0).getId());
        assertEquals("50".hashCode(), adapter().getItem(3).getId());
        assertTrue(adapter().getItem(4).isHeartItem());

        // whatever comes to the front takes the large first tile with its caption
        int small = tile(1).getLayoutParams().height;
        // Moving the first item to position 2 brings a new item to the front, and that item must
        // take the double height, while the moved one becomes small.
        adapter().moveItem(adapter().getItem(0), 2);
        animate();
        assertEquals(2 * small, tile(0).getLayoutParams().height);
        assertEquals(small, tile(2).getLayoutParams().height);
        // Removing the first item also brings a new one to the front, which gets the double height
        // and a visible caption.
        adapter().removeItem(adapter().getItem(0));
        animate();
        assertEquals(2 * small, tile(0).getLayoutParams().height);
        assertEquals(View.VISIBLE, tile(0).findViewById(R.id.text).getVisibility());
    }

    @Test
    public void openZoomsInAndBackZoomsOut() throws Exception {
        writeWallpaper("100", 100, Color.RED);
        writeWallpaper("200", 200, Color.BLUE);
        start(3);
        View fab = activity.findViewById(R.id.fabbutton);
        // The floating action button shows only while an image is open.
        assertEquals(View.GONE, fab.getVisibility());

        open(1);
        assertEquals(2, state());
        assertEquals(View.VISIBLE, fab.getVisibility());
        ImageView expanded = activity.findViewById(R.id.expanded_image);
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        waitFor(() -> expanded.getDrawable() instanceof BitmapDrawable);
        // The expanded bitmap is scaled to the screen height, allowing up to two pixels for
        // rounding.
        assertTrue(Math.abs(((BitmapDrawable) expanded.getDrawable()).getBitmap().getHeight() - screenHeight) <= 2);
        assertEquals(Color.RED, pixel(expanded));

        activity.onBackPressed();
        animate();
        // After going back, the tile must still show the image (red), and the activity must not be
        // finishing.
        assertEquals(Color.RED, pixel(tile(1).findViewById(R.id.image)));
        assertEquals(0, state());
        assertEquals(View.GONE, fab.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(activity.isFinishing());

        // Tile 2 is the heart tile, and tapping it opens the rating dialog, whose title is the two
        // strings joined with a space.
        tile(2).performClick();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rate_title_start) + " " + app.getString(R.string.rate_title_end),
                shadowOf(rate).getTitle().toString());
    }

    @Test
    public void setAppliesTheOpenedWallpaper() throws Exception {
        writeWallpaper("100", 100, Color.RED);
        writeWallpaper("200", 200, Color.BLUE);
        start(3);
        open(1);
        activity.findViewById(R.id.fabbutton).performClick();
        // Item 0 of the set dialog sets the home screen only, so the lock screen bitmap stays
        // null.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        WallpaperManager manager = WallpaperManager.getInstance(app);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.toast_wallpaper_set), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(30, 50));
        assertNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.last_wallpaper_set_from_ws_bool_identifier), false));
    }

    @Test
    public void setLiveOpensTheChooserOrTheStoreDialog() throws Exception {
        writeWallpaper("100", 100, Color.RED);
        // The live wallpaper's time of 50 makes it the second tile, after the still image with
        // time 100.
        writeWallpaper("com.example.waves", "live", "Waves", 50, Color.CYAN);
        installLiveWallpaper("com.example.waves", "Waves");
        start(3);
        open(1);
        activity.findViewById(R.id.fabbutton).performClick();
        // Item 2 of the set dialog is the live wallpaper choice; with the package installed it
        // opens the system live wallpaper chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Rain is saved but not installed, so the same choice shows a dialog leading to the store
        // instead.
        writeWallpaper("com.example.rain", "live", "Rain", 75, Color.CYAN);
        start(4);
        open(1);
        activity.findViewById(R.id.fabbutton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.viewwallpaper_alert_market_text), shadowOf(store).getMessage().toString());
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The positive button searches the market by the live wallpaper's package name.
        assertEquals("market://search?q=pname:com.example.rain", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareOffersTheImageOrTheLiveId() throws Exception {
        writeWallpaper("100", 100, Color.RED);
        writeWallpaper("com.example.waves", "live", "Waves", 50, Color.CYAN);
        start(3);
        // Opens the still image at position 0; the live one with time 50 is at position 1.
        open(0);
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        android.net.Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        // A still image is shared as a PNG through the app's own file provider, from a copy in the
        // temp folder whose pixels are read back.
        assertTrue(new File(uri.getPath()).getParentFile().equals(new File(StorageUtils.getTempPath())));
        assertEquals(Color.RED, android.graphics.BitmapFactory.decodeStream(app.getContentResolver().openInputStream(uri)).getPixel(30, 50));

        activity.onBackPressed();
        animate();
        open(1);
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // A live wallpaper has no image, so its package name is shared as plain text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.example.waves"));
    }

    @Test
    public void deleteFromExpandedViewRemovesTheFileButNotTheCurrent() throws Exception {
        // The newest wallpaper, 200, is treated as the current one and cannot be deleted.
        File current = writeWallpaper("200", 200, Color.BLUE);
        File older = writeWallpaper("100", 100, Color.RED);
        writeWallpaper("50", 50, Color.GREEN);
        start(4);
        open(1);
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting 100 leaves three tiles: 200, 50 and the heart.
        waitFor(() -> !older.exists() && adapter().getItemCount() == 3);
        animate();

        open(0);
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        // Opening and deleting the current wallpaper only shows a toast, and its file stays on
        // disk.
        assertEquals(app.getString(R.string.toast_current_wallpaper_not_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(current.exists());
    }

    @Test
    public void contextualModeDeletesAllSelectedButTheCurrent() throws Exception {
        File current = writeWallpaper("300", 300, Color.BLUE);
        File a = writeWallpaper("200", 200, Color.RED);
        File b = writeWallpaper("100", 100, Color.GREEN);
        start(4);
        // A long click on tile 1 starts selection with that tile selected.
        tile(1).performLongClick();
        assertEquals(1, adapter().getSelectedCount());
        // Tile 3 is the heart tile, and clicking it leaves the selection count at 1.
        tile(3).performClick();
        assertEquals(1, adapter().getSelectedCount());

        android.view.ActionMode mode = ReflectionHelpers.getField(activity.getFragmentManager().findFragmentById(R.id.container), "actionMode");
        // Toggle selection selects all three wallpapers; the heart tile is not counted.
        mode.getMenu().performIdentifierAction(R.id.menu_toggle_selection, 0);
        assertEquals(3, adapter().getSelectedCount());
        mode.getMenu().performIdentifierAction(R.id.menu_contextual_delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete removes both older wallpapers but keeps the current one, leaving it and the
        // heart tile.
        waitFor(() -> !a.exists() && !b.exists() && adapter().getItemCount() == 2);
        assertTrue(current.exists());
    }
}
