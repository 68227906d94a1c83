/*
 * Starts the activity named by launch.activity (MainActivity by default) the way a user would: an
 * optional image from launch.wallpaper becomes the system wallpaper first, storage permissions
 * begin denied and are granted as soon as the activity asks, and the started services are run.
 * After about one and a half seconds it prints the decor view's tree and saves a PNG of the drawn
 * screen.
 */
package dk.pellatix.apps.WallpaperSaverFree;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The start: runs the app on the host as a phone would (the user grants the permissions it asks
 * for, and the services it starts run), prints the view tree and writes a PNG of the screen. mvn -q test -Dtest=Launch [-Dlaunch.activity=class] [-Dlaunch.wallpaper=image file]
 * [-Dlaunch.screenshot=png file, default target/screenshot.png]
 */
public class Launch extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        String wallpaper = System.getProperty("launch.wallpaper");
        if (wallpaper != null) {
            try (InputStream in = new FileInputStream(wallpaper)) {
                // The image is set only as the system wallpaper, before the activity starts, so
                // the app sees it when it opens.
                WallpaperManager.getInstance(app).setStream(in, null, true, WallpaperManager.FLAG_SYSTEM);
            }
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(System.getProperty("launch.activity",
                "dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity"));
        // the user answers the app's permission request
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // An activity that asks for nothing leaves no request, and nothing more is needed.
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // A results array of zeros reports every asked permission as granted.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        runStartedServices();
        // Gives background loading 1.5 seconds of wall-clock time, during which waitFor keeps the
        // app's work moving.
        long settle = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settle);

        View decor = activity.getWindow().getDecorView();
        print(decor, "");
        // The bitmap matches the decor view's laid-out size; the PNG is written at quality 100,
        // which PNG ignores since it is lossless.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File png = new File(System.getProperty("launch.screenshot", "target/screenshot.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Only positive ids are looked up, since a view without an id has -1, which has no
        // resource name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of children is indented two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
