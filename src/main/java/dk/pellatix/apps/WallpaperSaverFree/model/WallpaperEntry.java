package dk.pellatix.apps.WallpaperSaverFree.model;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

/**
 * A saved wallpaper: id, backing file, decode options, and whether it is the heart item.
 */
public class WallpaperEntry {
    private long id;
    private File file;
    private final BitmapFactory.Options options;
    private boolean heartItem;

    public WallpaperEntry(long id, File file, BitmapFactory.Options options, boolean heartItem) {
        this.id = id;
        this.file = file;
        this.options = options;
        this.heartItem = heartItem;
    }

    public boolean isHeartItem() {
        return heartItem;
    }

    public long getId() {
        return id;
    }

    public File getFile() {
        return file;
    }


    public BitmapFactory.Options getOptions() {
        return options;
    }

    /**
     * Equality uses only id; file, options and the heart flag are ignored, so two entries with the
     * same id match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof WallpaperEntry) {
            // Logs every comparison, including those from list lookups.
            Log.d("CPARE", (id + "== " + ((WallpaperEntry) obj).getId()));
            return (id == ((WallpaperEntry) obj).getId());
        }
        return false;

    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
