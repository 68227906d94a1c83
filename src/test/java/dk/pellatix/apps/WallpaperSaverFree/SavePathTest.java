/*
 * Tests the whole save path that runs when the wallpaper changes, driven through the platform's
 * own entry points: the wallpaper-changed broadcast, the package-replaced broadcast, scheduled
 * jobs, alarms and the notification's undo action. Each test sets up preferences and wallpapers,
 * fires the event, runs any services it started, and then checks the saved files and their decoded
 * names. It also checks the result notification with id 55555 and the last WALLPAPERS_UPDATED
 * broadcast. Other tests cover what LocalData records, undo both with and without the purchase,
 * cleanup of old temp files, and the error notification when saving fails.
 */
package dk.pellatix.apps.WallpaperSaverFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;

import dk.pellatix.apps.WallpaperSaverFree.controller.JobDelegate;
import dk.pellatix.apps.WallpaperSaverFree.controller.service.CheckForNewWallpaperService;
import dk.pellatix.apps.WallpaperSaverFree.controller.service.CleanFilesJobService;
import dk.pellatix.apps.WallpaperSaverFree.controller.service.SetWallpaperService;
import dk.pellatix.apps.WallpaperSaverFree.controller.service.TempFolderCleanupService;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.BitmapHasher;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.FileNameCodec;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.LocalData;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.StorageUtils;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperScheduler;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.HashMap;

public class SavePathTest extends AppTest {

    private void setWallpaper(int color, int which) throws Exception {
        // The last argument picks the system or the lock wallpaper, so the two can be set apart.
        WallpaperManager.getInstance(app).setBitmap(image(color), null, true, which);
    }

    private void wallpaperChanged() {
        // Services started by the broadcast are run afterwards by runStartedServices, so the save
        // has finished when this returns.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        waitFor(() -> true);
        runStartedServices();
    }

    private String[] saved() throws Exception {
        return StorageUtils.listWallpapers(folder());
    }

    private Notification notification() {
        // 55555 is the id the save result notification is posted under, and null means no
        // notification is posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(55555);
    }

    private Intent lastUpdate() {
        Intent last = null;
        // Every broadcast sent so far is kept, so the loop keeps the last one with the update
        // action, or returns null if there is none.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("dk.pellatix.apps.WallpaperSaverFree.WALLPAPERS_UPDATED_BROADCAST".equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    private void setPref(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    @Test
    public void wallpaperChangedSavesPngNotifiesAndBroadcasts() throws Exception {
        setWallpaper(Color.BLUE, WallpaperManager.FLAG_SYSTEM);
        wallpaperChanged();
        // After the first change exactly one file exists; it is the one the undo action has to
        // point back to.
        String previous = saved()[0];
        setWallpaper(Color.RED, WallpaperManager.FLAG_SYSTEM);
        wallpaperChanged();

        String[] files = saved();
        assertEquals(2, files.length);
        // The listing order is not fixed, so the check picks whichever of the two files is not the
        // previous one.
        if (files[0].equals(previous)) {
            files[0] = files[1];
        }
        HashMap<String, String> name = FileNameCodec.decodeName(files[0]);
        assertEquals(BitmapHasher.computeHash(image(Color.RED)), name.get("id"));
        assertEquals("std", name.get("q"));
        // q is std for a normal image wallpaper, and n is 1 for the first save of this hash.
        assertEquals("1", name.get("n"));
        // Pixel (30, 50) is read to prove the file holds the red image and not just a red name.
        assertEquals(Color.RED, BitmapFactory.decodeFile(folder() + files[0]).getPixel(30, 50));

        Notification result = notification();
        assertEquals(app.getString(R.string.wallpaperNotificationTitle), result.extras.getString(Notification.EXTRA_TITLE));
        // undo sets the wallpaper saved before this one
        Intent undo = shadowOf(result.actions[0].actionIntent).getSavedIntent();
        assertEquals(previous, undo.getStringExtra(app.getString(R.string.KEYWORD_INTENT_FILENAME)));
        // The update broadcast names the file just saved and marks it as new.
        assertEquals(files[0], lastUpdate().getStringExtra("WALLPAPER_NAME"));
        assertTrue(lastUpdate().getBooleanExtra("IS_NEW", false));
    }

    @Test
    public void skipBranches() throws Exception {
        setWallpaper(Color.RED, WallpaperManager.FLAG_SYSTEM);
        wallpaperChanged();
        // the same wallpaper again is skipped: no new file, an update without a name
        wallpaperChanged();
        assertEquals(1, saved().length);
        // A skipped save still sends the update broadcast, but with no WALLPAPER_NAME.
        assertNull(lastUpdate().getStringExtra("WALLPAPER_NAME"));

        // auto save off: only a manual start saves
        setPref(app.getString(R.string.KEY_DISABLE_AUTO_SAVE_BOOL), true);
        setWallpaper(Color.BLUE, WallpaperManager.FLAG_SYSTEM);
        wallpaperChanged();
        assertEquals(1, saved().length);
        // startedManually lets the save service run even though auto save is turned off.
        runService(new Intent().putExtra("startedManually", true).setComponent(new ComponentName(app,
                "dk.pellatix.apps.WallpaperSaverFree.controller.service.WallpaperChangedIntentService")));
        assertEquals(2, saved().length);

        // notifications off: none posted
        setPref(app.getString(R.string.KEY_DISABLE_AUTO_SAVE_BOOL), false);
        setPref("disableNotifications", true);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        setWallpaper(Color.GREEN, WallpaperManager.FLAG_SYSTEM);
        wallpaperChanged();
        assertEquals(3, saved().length);
        assertNull(notification());
    }

    @Test
    public void wallpaperSetFromAppIsOnlyRecorded() throws Exception {
        String hash = BitmapHasher.computeHash(image(Color.RED));
        writeWallpaper(hash, 100, Color.RED);
        // This flag marks the next change as one the app made itself, so the file already saved
        // has its count raised to n=2 and no new file is written.
        setPref(app.getString(R.string.last_wallpaper_set_from_ws_bool_identifier), true);
        setWallpaper(Color.RED, WallpaperManager.FLAG_SYSTEM);
        wallpaperChanged();

        String[] files = saved();
        assertEquals(1, files.length);
        assertEquals("2", FileNameCodec.decodeName(files[0]).get("n"));
        // The default of true means this check passes only if the flag was stored as false, not
        // just left missing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.last_wallpaper_set_from_ws_bool_identifier), true));
    }

    @Test
    public void lockScreenIsSavedApart() throws Exception {
        setPref("disableNotifications", true);
        setWallpaper(Color.RED, WallpaperManager.FLAG_SYSTEM);
        setWallpaper(Color.BLUE, WallpaperManager.FLAG_LOCK);
        wallpaperChanged();
        // The lock screen wallpaper goes to its own path outside the saved list, and its hash is
        // recorded in LocalData.
        Bitmap lock = BitmapFactory.decodeFile(FileNameCodec.getLockPath(app));
        assertEquals(Color.BLUE, lock.getPixel(30, 50));
        assertEquals(BitmapHasher.computeHash(lock), LocalData.getInstance(app).getLockScreenHash());
        // recorded without notifications too, so the periodic check sees no change
        assertEquals(WallpaperManager.getInstance(app).getWallpaperId(WallpaperManager.FLAG_LOCK),
                LocalData.getInstance(app).getSystemLockScreenWallpaperId());

        setWallpaper(Color.YELLOW, WallpaperManager.FLAG_LOCK);
        wallpaperChanged();
        assertEquals(Color.YELLOW, BitmapFactory.decodeFile(FileNameCodec.getLockPath(app)).getPixel(30, 50));
        // A second lock change moves the previous lock image to the old-lock path before the new
        // one is written.
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(FileNameCodec.getOldLockPath(app)).getPixel(30, 50));
    }

    @Test
    public void liveWallpaperThumbnailIsSavedOnce() throws Exception {
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        // Setting a live wallpaper needs the SET_WALLPAPER_COMPONENT permission, which the test
        // grants first.
        WallpaperManager.getInstance(app).setWallpaperComponent(installLiveWallpaper("com.example.waves", "Waves"));
        wallpaperChanged();
        // The second identical event must not save a second thumbnail.
        wallpaperChanged();

        String[] files = saved();
        assertEquals(1, files.length);
        HashMap<String, String> name = FileNameCodec.decodeName(files[0]);
        assertEquals("live", name.get("q"));
        // For a live wallpaper, id holds the package name and m holds the label.
        assertEquals("com.example.waves", name.get("id"));
        assertEquals("Waves", name.get("m"));
    }

    @Test
    public void periodicCheckSavesWhenTheIdChanged() throws Exception {
        setPref("autosave", true);
        JobDelegate.scheduleAutoSave();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Turning on the autosave preference lets scheduleAutoSave register a job that
        // CheckForNewWallpaperService handles.
        assertEquals(new ComponentName(app, CheckForNewWallpaperService.class),
                scheduler.getPendingJob(JobDelegate.JOB_ID_AUTO_SAVE).getService());

        setWallpaper(Color.RED, WallpaperManager.FLAG_SYSTEM);
        CheckForNewWallpaperService service = Robolectric.buildService(CheckForNewWallpaperService.class).create().get();
        service.onStartJob(new JobParameters(null, null, JobDelegate.JOB_ID_AUTO_SAVE, null, null, null, 0, false, false, false, null, null, null));
        int id = WallpaperManager.getInstance(app).getWallpaperId(WallpaperManager.FLAG_SYSTEM);
        // the job ends only once the save is done
        waitFor(() -> shadowOf(service).getIsJobFinished());
        // The job stores the system wallpaper id it has seen, so the next check saves only if that
        // id changes.
        assertEquals(id, LocalData.getInstance(app).getSystemWallpaperId());
        assertEquals(1, saved().length);

        // before N the alarms start the checker, which queues a save
        WallpaperScheduler.schedule(app);
        ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The first scheduled alarm's operation carries the intent that starts the checker.
        Intent checker = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        runService(checker);
        assertEquals("dk.pellatix.apps.WallpaperSaverFree.controller.service.WallpaperChangedIntentService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void appUpdateQueuesASaveWithoutLockHash() {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        waitFor(() -> true);
        // With no lock hash stored, an app update queues a save; this call also takes that service
        // off the queue.
        assertNotNull(shadowOf(app).getNextStartedService());

        LocalData.getInstance(app).setLockScreenHash("123");
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        waitFor(() -> true);
        // Once a lock hash is stored, the same broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void undoWithoutPurchaseOpensThePurchaseDialog() {
        runService(new Intent(app, SetWallpaperService.class).putExtra("notificationUndoFeature", true)
                .putExtra(app.getString(R.string.KEYWORD_INTENT_FILENAME), "x.png"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Undo is a paid feature, so without the bought flag it opens MainActivity with the
        // purchase dialog instead.
        assertTrue(main.getBooleanExtra("showIABDialog", false));
    }

    @Test
    public void undoSetsTheSavedFileAgain() throws Exception {
        File saved = writeWallpaper("42", 100, Color.MAGENTA);
        // With the bought flag set, undo goes ahead and sets the named saved file as the
        // wallpaper.
        setPref(app.getString(R.string.iab_bought_unlockable_features_key), true);
        runService(new Intent(app, SetWallpaperService.class).putExtra("notificationUndoFeature", true)
                .putExtra(app.getString(R.string.KEYWORD_INTENT_FILENAME), saved.getName()));
        WallpaperManager manager = WallpaperManager.getInstance(app);
        // A positive system wallpaper id shows that the wallpaper has been set, and only then is
        // its pixel read.
        waitFor(() -> manager.getWallpaperId(WallpaperManager.FLAG_SYSTEM) > 0);
        assertEquals(Color.MAGENTA, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(30, 50));
    }

    @Test
    public void tempCleanUpDeletesOnlyOldFiles() throws Exception {
        File temp = new File(StorageUtils.getTempPath());
        temp.mkdirs();
        File old = new File(temp, "old.png");
        File fresh = new File(temp, "fresh.png");
        old.createNewFile();
        fresh.createNewFile();
        // 8L makes the product long: 8 days comes to 691200000 ms. Only the file aged this way is
        // removed.
        old.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);

        runService(new Intent(app, TempFolderCleanupService.class));
        assertFalse(old.exists());
        assertTrue(fresh.exists());

        JobDelegate.scheduleCleanJob();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(new ComponentName(app, CleanFilesJobService.class), scheduler.getPendingJob(JobDelegate.JOB_ID_CLEAN).getService());
        // The job is given a file of the same age, which shows that it removes old files the same
        // way the service does.
        fresh.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        CleanFilesJobService job = Robolectric.buildService(CleanFilesJobService.class).create().get();
        job.onStartJob(new JobParameters(null, null, JobDelegate.JOB_ID_CLEAN, null, null, null, 0, false, false, false, null, null, null));
        assertFalse(fresh.exists());
    }

    @Test
    public void failedSaveOffersTheErrorLogByEmail() throws Exception {
        // a file where the folder should be: the save fails
        String base = folder();
        new File(base).mkdirs();
        // A regular file sits where the save folder should be created, so writing into it fails.
        new File(base + "blocked").createNewFile();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wallpaperPath", base + "blocked").commit();
        setWallpaper(Color.RED, WallpaperManager.FLAG_SYSTEM);
        wallpaperChanged();

        Notification result = notification();
        assertEquals(app.getString(R.string.wallpaperNotificationSaveErrorTitle), result.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent wraps, under EXTRA_INTENT, a SENDTO mailto addressed
        // to the author.
        Intent email = shadowOf(result.contentIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getData().toString().startsWith("mailto:" + app.getString(R.string.author_email_address)));
    }
}
