package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import dk.pellatix.apps.WallpaperSaverFree.controller.ErrorLog;
import dk.pellatix.apps.WallpaperSaverFree.controller.MediaScanHelper;
import dk.pellatix.apps.WallpaperSaverFree.controller.comparator.CacheTimeComparator;
import dk.pellatix.apps.WallpaperSaverFree.exception.FileNameNotEncodedException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Saved files are named by FileNameCodec from a map of id (hash), q (quality), n (times set), m
 * (mode) and t (seconds).
 */
public class ImageSaver {
    /**
     * Saves the bitmap on disk
     *
     * @param bitmapToSave Bitmap to save
     */
    public static String saveBitmap(Context context, Bitmap bitmapToSave, String wallpaperToSaveQuality) {
        return saveWallpaperFile(context, bitmapToSave, wallpaperToSaveQuality, null, null);
    }

    public static String recordWallpaperSet(Context context, String wallpaperToSaveQuality, String hash) {
        return saveWallpaperFile(context, null, wallpaperToSaveQuality, hash, null);
    }

    /**
     * Will try to save the bitmap as a file - or will save the fact that it was set if no bitmap is provided.
     *
     * @return What was done; new, up (i.e. already exists) or null if nothing was saved or an error occurred
     */
    public static String saveWallpaperFile(Context context, Bitmap bitmapToSave, String wallpaperQuality, String hashToSetCountFor, String wallpaperMode) {
        String path;
        try {
            path = StorageUtils.getWallpaperPath(context);
        } catch (FileNotFoundException e) {
            ErrorLog.INSTANCE.appendThrowable(e, "ImageSaver");
            e.printStackTrace();
            return null;
        }
        File directory = new File(path);
        // Creates the folder if needed. An existing folder is left as is.
        directory.mkdirs();

        // If the incoming hash is null, then compute it
        String hashToCheck = (hashToSetCountFor == null && bitmapToSave != null) ? BitmapHasher.computeHash(bitmapToSave) : hashToSetCountFor;

        // Reached with null when neither a hash nor a bitmap was given, or when the bitmap was
        // recycled.
        if (hashToCheck == null) {
            return null;
        }

        // Mode defaults to "". When a match exists, the stored mode is used instead, so the mode
        // of the first save is kept.
        wallpaperMode = (wallpaperMode == null) ? "" : wallpaperMode;

        int wallpaperTimesSet = 0;

        // A start time of 0 lets any decodable file with this id and a positive t count, and the
        // newest one is picked.
        String match = findLatestWallpaper(context, hashToCheck, 0);

        if (match != null) {
            HashMap<String, String> parameters;
            try {
                parameters = FileNameCodec.decodeName(match);
            } catch (FileNameNotEncodedException e1) {
                // only encoded names are returned by the lookup
                e1.printStackTrace();
                return null;
            }
            // The count continues from the newest file, so n=3 becomes n=4 in the new name.
            wallpaperTimesSet = Integer.valueOf(parameters.get("n"));
            wallpaperMode = parameters.get("m");
        }

        wallpaperTimesSet++;
        Log.d("ImageSaver", "Current wallpaper has now been set " + wallpaperTimesSet + " times.");

        /* Create filename for new wallpaper */
        String filenameBody = buildFileName(wallpaperQuality, hashToCheck, wallpaperMode, wallpaperTimesSet);

        String result;
        if (match != null) {
            // The existing file is renamed rather than rewritten, so its pixels stay while n and t
            // change.
            renameFile(path, match, filenameBody);
            result = "up";
        } else if (bitmapToSave == null) {
            return null;
        } else {
            // The file is written under a temporary name so that the final name only appears after
            // the write has finished.
            String tempFilename = FileNameCodec.toTempName(filenameBody);

            FileOutputStream out = null;

            try {
                out = new FileOutputStream(path + tempFilename);
            } catch (FileNotFoundException e) {
                ErrorLog.INSTANCE.appendThrowable(e, "ImageSaver");
                e.printStackTrace();
                return null;
            }

            // Bitmap compress format PNG is lossless, so quality is set to 100%.
            bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, out);
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                ErrorLog.INSTANCE.appendThrowable(e, "ImageSaver");
                e.printStackTrace();
                return null;
            }

            // Remove the temporary suffix now that the file is written
            String filename = FileNameCodec.stripTempSuffix(tempFilename);

            renameFile(path, tempFilename, filename);
            addToMediaStore(path + filename, context);

            result = "new";
        }
        return result;
    }

    private static String buildFileName(String quality, String hash, String mode, int n) {
        HashMap<String, String> parameters = new HashMap<String, String>();

        parameters.put("id", hash);
        parameters.put("q", quality);
        parameters.put("n", n + "");
        parameters.put("m", mode);
        // t is in whole seconds. Two saves within one second share the same t.
        parameters.put("t", (System.currentTimeMillis() / 1000) + "");

        return FileNameCodec.encodeName(parameters);
    }

    /**
     * Renames currentFilename to newFilename in the same folder. The outcome is only logged.
     */
    private static void renameFile(String path, String currentFilename, String newFilename) {
        File newFile = new File(path + newFilename);
        Log.d("ImageSaver", "did rename old file: " + new File(path + currentFilename).renameTo(newFile));
    }

    public static String findExistingWallpaper(Context context, String prefix, String uniqueId, String requestedQuality) {
        File currentPath = getWallpaperDirectory(context);

        if (currentPath != null) {
            List<String> wallpaperFiles = Arrays.asList(StorageUtils.listWallpapers(currentPath.getAbsolutePath()));

            // Files are ordered by CacheTimeComparator, and the first match in that order is
            // returned.
            Collections.sort(wallpaperFiles, new CacheTimeComparator());

            for (String filename : wallpaperFiles) {
                if (filename.endsWith(".png")) {
                    try {
                        HashMap<String, String> attributes = FileNameCodec.decodeName(filename);
                        // A file matches on quality q and on the attribute named by prefix.
                        if (requestedQuality.equals(attributes.get("q")) && attributes.get(prefix).equals(uniqueId)) {
                            return filename;
                        }
                    } catch (FileNameNotEncodedException e) {
                        // the file name is not encoded, skip it
                        continue;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the storage path can't be resolved. The error is logged.
     */
    private static File getWallpaperDirectory(Context context) {
        File currentPath;
        try {
            currentPath = new File(StorageUtils.getWallpaperPath(context));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ErrorLog.INSTANCE.appendThrowable(e, "ImageSaver");
            currentPath = null;
        }
        return currentPath;
    }

    /**
     * Checks if there is a newer version of the filepath provided - and if there is, returns that file in the same directory as the path given. Names not following the naming convention are returned as is.
     */
    public static String resolveWallpaperPath(Context context, String fullPath) {
        HashMap<String, String> attributes;
        try {
            attributes = FileNameCodec.decodeName(fullPath);
        } catch (FileNameNotEncodedException e) {
            // the file name is not encoded. Return file as is.
            return fullPath;
        }

        // Passing the file's own t means only strictly newer files with the same id are returned.
        String newestVersionOfSameWallpaper = findLatestWallpaper(context, attributes.get("id"), Long.parseLong(attributes.get("t")));

        if (newestVersionOfSameWallpaper != null) {
            return new File(new File(fullPath).getParent(), newestVersionOfSameWallpaper).getPath();
        } else {
            return fullPath;
        }
    }

    /**
     * Returns a filename if an newer version of the requested wallpaper exists, else it returns null
     */
    private static String findLatestWallpaper(Context context, String id, long time) {
        String latestWallpaper = null;
        long t = time;
        File currentPath = getWallpaperDirectory(context);

        if (currentPath != null) {
            String[] fileNames = currentPath.list();
            if (fileNames != null) {
                for (String filename : fileNames) {
                    // contains() is a substring prefilter. The decoded t decides which file wins.
                    if (filename.contains(id)) {
                        HashMap<String, String> attributes;
                        try {
                            attributes = FileNameCodec.decodeName(filename);
                        } catch (FileNameNotEncodedException e) {
                            // not an encoded name, skip it
                            continue;
                        }
                        long ft = Long.parseLong(attributes.get("t"));
                        // The comparison is strict, so a file whose t equals the start time is not
                        // returned, and among equal times the first one listed stays.
                        if (ft > t) {
                            t = ft;
                            latestWallpaper = filename;
                        }
                    }
                }
            }
        }

        return latestWallpaper;
    }

    /**
     * Saves the bitmap as the current lock screen file and stores its hash.
     */
    public static boolean saveCurrentWallpaper(Context context, Bitmap bitmap) {
        if (bitmap == null) return false;

        // First ensure that we have the current files in the older version (not overwritten yet)
        ImageSaver.renameCurrentFiles(context);

        FileOutputStream out = null;
        try {
            // The bitmap always goes to the lock path. The old path gets a copy only when no old
            // file exists, for example when renameCurrentFiles found nothing to move.
            out = new FileOutputStream(FileNameCodec.getLockPath(context));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            // Without an old wallpaper, the current one is also stored as the old one
            File oldFile = new File(FileNameCodec.getOldLockPath(context));
            if (!oldFile.exists()) {
                out.close();
                out = new FileOutputStream(FileNameCodec.getOldLockPath(context));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            ErrorLog.INSTANCE.appendThrowable(e, "ImageSaver");
            e.printStackTrace();
            return false;
        }
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            ErrorLog.INSTANCE.appendThrowable(e, "ImageSaver");
            e.printStackTrace();
            return false;
        }

        // The hash is stored only after both writes and the close have succeeded.
        String lockScreenHash = BitmapHasher.computeHash(bitmap);
        LocalData.getInstance(context).setLockScreenHash(lockScreenHash);

        return true;
    }

    /**
     * Add image to Android's MediaStore so it becomes available on the device
     */
    public static void addToMediaStore(String path, Context context) {
        // From Android 10 the file's path (_data) can't be written; the media scanner adds it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new MediaScanHelper(context, path);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.DATA, path);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Renames the current lock screen file to the old version.
     */
    public static void renameCurrentFiles(Context context) {
        String oldFilename = FileNameCodec.getLockPath(context);
        String newFilename = FileNameCodec.getOldLockPath(context);

        // If either path is null, nothing is moved.
        if (oldFilename != null && newFilename != null) {
            File oldFile = new File(oldFilename);
            File newFile = new File(newFilename);

            if (oldFile.exists()) {
                oldFile.renameTo(newFile);
            }
        }
    }
}
