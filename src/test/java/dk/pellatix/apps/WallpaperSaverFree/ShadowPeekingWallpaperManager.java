/*
 * Shadows WallpaperManager so that peekDrawable returns what was last set for the home screen.
 */
package dk.pellatix.apps.WallpaperSaverFree;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Host completion: Robolectric's WallpaperManager keeps what is set, but its peekDrawable() is
 * always null. This answers it with the home screen bitmap, as a phone does.
 */
@Implements(WallpaperManager.class)
public class ShadowPeekingWallpaperManager extends ShadowWallpaperManager {
    @Implementation
    protected Drawable peekDrawable() {
        // getBitmap of ShadowWallpaperManager gives null when no system wallpaper has been set,
        // and then peekDrawable gives null too.
        Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The drawable takes the application's resources, so it scales for the app's screen
        // density.
        return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }
}
