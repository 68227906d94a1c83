/*
 * Replaces WallpaperInfo's constructor and thumbnail loading for Robolectric. Construction stores
 * only the ResolveInfo, and loadThumbnail relies on it being there.
 */
package dk.pellatix.apps.WallpaperSaverFree;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host completion: the host can't read another package's wallpaper meta-data, so a live
 * wallpaper's info keeps just its service, and its thumbnail is the service's icon.
 */
@Implements(WallpaperInfo.class)
public class ShadowLiveWallpaperInfo {
    @RealObject
    private WallpaperInfo info;

    @Implementation
    protected void __constructor__(Context context, ResolveInfo service) {
        // Only mService is written; every other field keeps its default value.
        ReflectionHelpers.setField(info, "mService", service);
    }

    @Implementation
    protected Drawable loadThumbnail(PackageManager pm) {
        // getServiceInfo reads the mService set in the constructor, so the icon comes from the
        // service the info was built with.
        return info.getServiceInfo().loadIcon(pm);
    }
}
