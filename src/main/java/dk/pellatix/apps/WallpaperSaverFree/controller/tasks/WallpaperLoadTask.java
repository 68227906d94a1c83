/*
 * Builds a WallpaperEntry for each file name in a folder on a background thread. Each entry is
 * published, so the UI thread queues a ShowDetailsAction for it and refreshes the listener. After
 * the files, an empty entry may be published as one extra item, and it goes through the same
 * queue. The task returns no result.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import dk.pellatix.apps.WallpaperSaverFree.controller.WallpaperSaverApplication;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperEntryFactory;
import dk.pellatix.apps.WallpaperSaverFree.model.WallpaperEntry;
import dk.pellatix.apps.WallpaperSaverFree.model.event.ShowDetailsAction;
import dk.pellatix.apps.WallpaperSaverFree.view.list.ViewCallback;

import java.util.List;

public class WallpaperLoadTask extends AsyncTask<Void, WallpaperEntry, Void> {

    private final List<String> fileNames;
    private final String folder;
    private final ViewCallback listener;

    public WallpaperLoadTask(ViewCallback listener, List<String> fileNames, String folder) {
        this.fileNames = fileNames;
        this.folder = folder;
        this.listener = listener;
    }

    protected Void loadWallpapers(Void... params) {
        for (String fileName : this.fileNames) {
            WallpaperEntry entry = WallpaperEntryFactory.createEntry(this.folder, fileName);
            super.publishProgress(entry);
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WallpaperSaverApplication.getAppContext());
        //only show heart item if there is more than 1 wallpaper.
        if (this.fileNames.size() > 1 && sp.getBoolean("enableHeartItem", true)) {
            WallpaperEntry dummyEntry = WallpaperEntryFactory.createEmptyEntry();
            super.publishProgress(dummyEntry);
        }
        return null;
    }

    protected void onWallpaperLoaded(WallpaperEntry... wallpaperEntries) {
        super.onProgressUpdate(wallpaperEntries);
        // Each publishProgress call above passes a single entry, so only index 0 is read.
        WallpaperEntry entry = wallpaperEntries[0];
        this.listener.queueAction(new ShowDetailsAction(entry));
        this.listener.refresh();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadWallpapers(params);
    }

    @Override
    protected void onProgressUpdate(WallpaperEntry... wallpaperEntries) {
        onWallpaperLoaded(wallpaperEntries);
    }
}
