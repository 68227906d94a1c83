package android.app.wallpaper;

/**
 * Host completion: without this class the host's WallpaperManager does not load.
 */
public final class WallpaperDescription {
}
