package dk.pellatix.apps.WallpaperSaverFree;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.FileNameCodec;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.StorageUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the phone's part (permissions, started services, background work) and
 * wallpaper files under FileNameCodec names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app keeps these singletons for the process; each test is a new process.
        for (String[] field : new String[][]{
                {"controller.wallpaper.LocalData", "instance"},
                {"controller.dropbox.DropboxDelegate", "instance"},
                {"controller.dropbox.DropboxClientFactory", "client"}}) {
            java.lang.reflect.Field f = Class.forName("dk.pellatix.apps.WallpaperSaverFree." + field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Starts a service as the system does and waits until it has stopped itself. */
    @SuppressWarnings("unchecked")
    public static Service runService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            final Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            waitFor(() -> shadowOf(service).isStoppedBySelf());
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs every service the app has asked to start, including those they start in turn. */
    protected void runStartedServices() {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            runService(intent);
        }
    }

    /** Installs a live wallpaper app with that label, as the host's package manager knows it. */
    protected ComponentName installLiveWallpaper(String packageName, String label) {
        ServiceInfo service = new ServiceInfo();
        service.packageName = packageName;
        service.name = packageName + ".LiveService";
        service.nonLocalizedLabel = label;
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        ComponentName component = new ComponentName(packageName, service.name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(WallpaperService.SERVICE_INTERFACE));
        return component;
    }

    public static Bitmap image(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.setPixel(0, 0, Color.WHITE);
        return bitmap;
    }

    protected String folder() throws IOException {
        return StorageUtils.getWallpaperPath(app);
    }

    /** Writes a std wallpaper of that colour, saved at time t, into the wallpaper folder. */
    protected File writeWallpaper(String id, long t, int color) throws IOException {
        return writeWallpaper(id, "std", "", t, color);
    }

    /** Writes a wallpaper file of quality q (std or live) and mode m. */
    protected File writeWallpaper(String id, String q, String m, long t, int color) throws IOException {
        HashMap<String, String> name = new HashMap<>();
        name.put("id", id);
        name.put("q", q);
        name.put("n", "1");
        name.put("m", m);
        name.put("t", "" + t);
        return writePng(new File(folder(), FileNameCodec.encodeName(name)), color);
    }

    protected static File writePng(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
