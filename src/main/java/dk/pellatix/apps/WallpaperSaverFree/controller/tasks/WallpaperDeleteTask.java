/*
 * Deletes wallpaper entries on a background thread. When sync is enabled it first removes the same
 * file name from the Dropbox root, then deletes the local file. Each locally deleted entry is
 * removed from the list passed in and published, so the UI thread queues a ShareAction for it and
 * refreshes the listener. The entries left in the list are the ones not deleted, and they decide
 * the final toast.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.dropbox.DropboxClientFactory;
import dk.pellatix.apps.WallpaperSaverFree.controller.dropbox.DropboxDelegate;
import dk.pellatix.apps.WallpaperSaverFree.model.WallpaperEntry;
import dk.pellatix.apps.WallpaperSaverFree.model.event.ShareAction;
import dk.pellatix.apps.WallpaperSaverFree.view.list.ViewCallback;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class WallpaperDeleteTask extends AsyncTask<Void, WallpaperEntry, List<WallpaperEntry>> {

    private final List<WallpaperEntry> wallpapers;
    private final Context context;
    private final ViewCallback listener;

    public WallpaperDeleteTask(Context context, List<WallpaperEntry> entries, ViewCallback listener) {
        this.wallpapers = entries;
        this.context = context;
        this.listener = listener;
    }

    protected List<WallpaperEntry> deleteWallpapers(Void... params) {
        Iterator<WallpaperEntry> it = this.wallpapers.iterator();
        while (it.hasNext()) {
            WallpaperEntry entry = it.next();
            File file = entry.getFile();
            String fileName = file.getName();
            // Dropbox errors other than a rejected token are printed, and the local delete still
            // goes ahead.
            if(DropboxDelegate.getInstance().isSyncEnabled()){
                try {
                    DropboxDelegate.getInstance().initialize();
                    DbxClientV2 client = DropboxClientFactory.getClient();
                    // Without a client, as in the sync service, Dropbox is left alone.
                    if (client != null) {
                        client.files().delete("/" + fileName);
                        Log.d("TDeleteWallpaperTask", "doInBackground: deleted wallpaper" + fileName);
                    }
                }catch (InvalidAccessTokenException retry){
                    DropboxDelegate.getInstance().disableSync();
                    // A rejected token disables sync and breaks out of the loop, so this entry and
                    // every later one stay in the list and count as not deleted.
                    break;
                } catch (DbxException e) {
                    e.printStackTrace();
                }
            }

            // Removing through the iterator keeps the loop valid while the caller's list is edited
            // in place; a failed delete keeps the entry.
            if (file.delete()) {
                publishProgress(entry);
                it.remove();
            }
        }
        return this.wallpapers;
    }

    protected void showDeleteResultToast(List<WallpaperEntry> notDeletedFiles) {
        super.onPostExecute(notDeletedFiles);
        int amountOfNonDeletedFiles = notDeletedFiles.size();
        // Exactly one leftover shows the singular message and more than one shows the plural; zero
        // shows nothing.
        if (amountOfNonDeletedFiles == 1) {
            Toast.makeText(this.context, this.context.getString(R.string.toast_wallpaper_not_deleted), Toast.LENGTH_SHORT).show();
        } else if (amountOfNonDeletedFiles > 1) {
            Toast.makeText(this.context, this.context.getString(R.string.toast_wallpapers_not_deleted), Toast.LENGTH_SHORT).show();
        }
    }

    protected void onWallpaperDeleted(WallpaperEntry... wallpaperEntries) {
        super.onProgressUpdate(wallpaperEntries);
        // Progress is published one entry at a time, so only the first element is read.
        WallpaperEntry entry = wallpaperEntries[0];
        this.listener.queueAction(new ShareAction(entry));
        this.listener.refresh();
    }

    @Override
    protected List<WallpaperEntry> doInBackground(Void... params) {
        return deleteWallpapers(params);
    }

    @Override
    protected void onProgressUpdate(WallpaperEntry... wallpaperEntries) {
        onWallpaperDeleted(wallpaperEntries);
    }

    @Override
    protected void onPostExecute(List<WallpaperEntry> wallpaperEntries) {
        showDeleteResultToast(wallpaperEntries);
    }
}
