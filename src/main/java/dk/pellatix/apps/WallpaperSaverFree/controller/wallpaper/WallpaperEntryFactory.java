package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.graphics.BitmapFactory;

import java.io.File;

import dk.pellatix.apps.WallpaperSaverFree.model.WallpaperEntry;

public class WallpaperEntryFactory {

    /**
     * The entry id is the hash code of the id decoded from the file name, so files sharing that id
     * get the same entry id.
     */
    public static WallpaperEntry createEntry(String path, String fileName) {
        String fullPath = path + fileName;
        BitmapFactory.Options options = StorageUtils.getImageOptions(fullPath);
        File file = new File(fullPath);
        return new WallpaperEntry(FileNameCodec.getIdFromName(fileName).hashCode(), file, options, false);
    }

    /**
     * The heart item: a placeholder entry with the fixed id 999999 and no file or options.
     */
    public static WallpaperEntry createEmptyEntry() {
        return new WallpaperEntry(999999, null, null, true);
    }
}
