/*
 * Resolves where wallpapers, temp images and the current wallpaper copy are kept. It prefers a
 * "wallpaperPath" setting and falls back to folders under the app's external files directory. It
 * also lists, copies and measures image files there. listWallpapers keeps only names that
 * FileNameCodec can decode with an id, while listWallpaperFiles returns every plain file.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.WallpaperSaverApplication;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtils {
    /**
     * Appended to the external files directory by both the fallback in getWallpaperPath and
     * getTempPath.
     */
    public static String wallpaperFolder = "/wallpapers";

    /**
     * Get the absolute local path used for storing wallpapers
     *
     * @return the path to the folder where wallpapers are stored
     * @throws FileNotFoundException if external storage is not mounted
     */
    @SuppressLint("NewApi")
    public static String getWallpaperPath(Context context) throws FileNotFoundException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WallpaperSaverApplication.getAppContext());
        String path = prefs.getString("wallpaperPath", null);
        // A saved path is used without checking that storage is mounted or that the folder exists;
        // it only gets a trailing slash.
        if (path != null) {
            if (!path.endsWith("/")) {
                path += "/";
            }
        } else {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                throw new FileNotFoundException("external storage not mounted");
            }
            // The resource path is used only if it exists as a directory, and it is returned as
            // written, with or without a trailing slash; otherwise the result is <external
            // files>/wallpapers/.
            path = context.getString(R.string.SETTING_PATH_FOR_STORAGE);
            File file = new File(path);
            if (!file.exists() || !file.isDirectory()) {
                file = context.getExternalFilesDir(null);
                if (file != null) {

                    path = file.getAbsolutePath() + wallpaperFolder + "/";

                } else {
                    throw new FileNotFoundException("external storage not mounted");
                }

            }
        }

        return path;
    }

    public static String getTempPath() throws FileNotFoundException {
        Context context = WallpaperSaverApplication.getAppContext();
        File customFile = context.getExternalFilesDir(null);
        String path;
        if (customFile != null) {
            path = customFile.getAbsolutePath() + wallpaperFolder;
        } else {
            throw new FileNotFoundException("Temp directory could not be found");
        }

        // No separator is inserted, so the resource string supplies its own; the folder is neither
        // checked nor created.
        return path + context.getString(R.string.SETTING_RELATIVE_PATH_FOR_IMAGE_TEMP);
    }

    public static File getCurrentWallpaperFile(Context context) throws FileNotFoundException {
        File file = context.getExternalFilesDir(null);
        if (file != null) {
            String path = file.getAbsolutePath();
            path += "/cache";
            // Creates <external files>/cache if needed, then returns the File inside it.
            ensureDirectory(path);
            return new File(path, "currentWallpaper.png");
        } else {
            throw new FileNotFoundException("external storage not mounted");
        }
    }

    private static void ensureDirectory(String path) {
        File folder = new File(path);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        // The target is truncated, and both streams are closed even when a read or write throws.
        try (InputStream in = new FileInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    public static String[] listWallpapers(String path) {
        String files[];
        if (path == null) {
            files = new String[0];
        } else {
            files = new File(path).list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // "id#!5.png" passes, while "photo.png" decodes to {photo=""} with no id and
                    // is skipped.
                    return filename.endsWith(".png") && !FileNameCodec.getIdFromName(filename).isEmpty();
                }
            });

            // File.list returns null when the path is not a readable directory, so callers of this
            // method always get an array.
            if (files == null) {
                files = new String[0];
            }
        }

        return files;
    }

    public static BitmapFactory.Options getImageOptions(String target) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read: outWidth, outHeight and outMimeType are filled and no bitmap is
        // allocated; outWidth is -1 when decoding fails.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(target, options);
        return options;
    }

    public static File[] listWallpaperFiles(String path) {

        // Unlike listWallpapers, this has no name filter and returns null when path is not a
        // readable directory.
        return new File(path).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !pathname.isDirectory();
            }
        });
    }
}
