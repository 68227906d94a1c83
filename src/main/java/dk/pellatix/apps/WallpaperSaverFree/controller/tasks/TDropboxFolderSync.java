/*
 * Two-way sync between the local wallpaper folder and the root of the linked Dropbox, run on the
 * IntentService worker thread. Remote entries are listed page by page into a map keyed by the id
 * decoded from each file name. A local file whose id is found is renamed remotely to match the
 * local name and removed from the map; a local file that is not found is uploaded. Whatever stays
 * in the map is then downloaded, with one broadcast per file. A missing client or a rejected token
 * shows a notification that opens the preferences screen.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.tasks;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.dropbox.DropboxClientFactory;
import dk.pellatix.apps.WallpaperSaverFree.controller.dropbox.DropboxDelegate;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.FileNameCodec;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.StorageUtils;
import dk.pellatix.apps.WallpaperSaverFree.exception.FileNameNotEncodedException;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.preference.AWallpaperSaverPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class TDropboxFolderSync extends IntentService {

    /**
     * Action of the broadcast sent after each download; it carries WALLPAPER_NAME and
     * IS_DOWNLOADED set to true as extras.
     */
    private static final String WALLPAPERS_UPDATED_BROADCAST = "dk.pellatix.apps.WallpaperSaverFree.WALLPAPERS_UPDATED_BROADCAST";

    public TDropboxFolderSync(String name) {
        super(name);
    }

    public TDropboxFolderSync(){
        super("TDropboxFolderSync");
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        String TAG = "TDropboxFolderSync";
        Log.d(TAG, "onHandleIntent: Sync service started");
        // The delegate is initialized before the factory is asked for a client, and a null client
        // ends the run with the sync failed notification.
        DropboxDelegate.getInstance().initialize();
        DbxClientV2 client = DropboxClientFactory.getClient();
        if (client != null) {
            try {
                Log.d(TAG, "onHandleIntent: Starting sync");
                // The empty path lists the Dropbox root. Results are paged, so the loop below
                // follows the cursor until getHasMore is false.
                ListFolderResult result = client.files().listFolder("");
                File[] wallpapersOnDevice = StorageUtils.listWallpaperFiles(StorageUtils.getWallpaperPath(this));
                HashMap<String, Metadata> wallpapersOnDropbox = new HashMap<>();
                while (true) {
                    Iterator<Metadata> it = result.getEntries().iterator();
                    while (it.hasNext()) {
                        Metadata metadata = it.next();
                        // Entries are keyed by the id decoded from the file name, so two remote
                        // files with the same id leave only the later one in the map.
                        String fileId = FileNameCodec
                                .decodeName(metadata.getName())
                                .get("id");

                        wallpapersOnDropbox.put(
                                fileId,
                                metadata);
                    }
                    if (!result.getHasMore()) {
                        break;
                    }
                    result = client.files().listFolderContinue(result.getCursor());
                }

                // When listWallpaperFiles yields null, no upload or rename happens and every
                // remote file is downloaded.
                if (wallpapersOnDevice != null) {
                    Log.d(TAG, "onHandleIntent: Found: " + wallpapersOnDevice.length + " wallpapers locally and " + wallpapersOnDropbox.size() + " on Dropbox");
                    for (File file : wallpapersOnDevice) {
                        String deviceFileId = FileNameCodec
                                .decodeName(file.getName())
                                .get("id");
                        if (wallpapersOnDropbox.containsKey(deviceFileId)) {
                            Log.d(TAG, "File synced, checking for renaming");
                            Metadata dropboxData = wallpapersOnDropbox.get(deviceFileId);

                            // The local name wins: a remote file with the same id but a different
                            // name is moved to "/" plus the local name.
                            if(!dropboxData.getName().equals(file.getName())){
                                Log.d(TAG, "onHandleIntent: Renaming DB file: " + dropboxData.getName() + " -> " + file.getName());
                                client.files().move(dropboxData.getPathDisplay(), "/" + file.getName());
                            }
                            // Removing matched ids leaves the map holding only remote files with
                            // no local counterpart, which is what the download loop relies on.
                            wallpapersOnDropbox.remove(deviceFileId);
                        } else {
                            Log.d(TAG, "Trying to sync: " + file.getName());
                            // try-with-resources closes the stream even when the upload throws.
                            try (FileInputStream is = new FileInputStream(file.getPath())) {
                                client.files().upload("/" + file.getName()).uploadAndFinish(is);
                            }
                        }
                    }
                }

                Log.d(TAG, "onHandleIntent: " + wallpapersOnDropbox.size() + " files are on Dropbox and needs to be downloaded");
                for (Metadata item : wallpapersOnDropbox.values()) {
                    FileMetadata md;
                    // Each file is written into the local wallpaper folder under its remote name,
                    // and the stream is closed before the broadcast is sent.
                    try (FileOutputStream outputStream = new FileOutputStream(new File(StorageUtils.getWallpaperPath(this), item.getName()))) {
                        md = client.files().download(item.getPathDisplay()).download(outputStream);
                    }
                    Log.d(TAG, "onHandleIntent: Downloaded: " + md.getName() + " Sending broadcast");
                    Intent iData = new Intent();
                    iData.putExtra("WALLPAPER_NAME", md.getName());
                    iData.putExtra("IS_DOWNLOADED", true);
                    iData.setAction(WALLPAPERS_UPDATED_BROADCAST);
                    sendBroadcast(iData);

                }

            } catch (InvalidAccessTokenException e) {
                DropboxDelegate.getInstance().disableSync();
                showSyncFailedNotification();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DbxException e) {
                e.printStackTrace();
            } catch (FileNameNotEncodedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            showSyncFailedNotification();
        }

    }

    private void showSyncFailedNotification() {
        Log.d("TDropboxFolderSync", "onHandleIntent: Show sync failed notification");
        Intent intent = new Intent(this,
                AWallpaperSaverPreferences.class);
        // FLAG_ONE_SHOT lets the pending intent be used once, and FLAG_IMMUTABLE keeps its intent
        // from being filled in when it is sent.
        PendingIntent pIntent = PendingIntent.getActivity(this,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(this.getString(R.string.wallpaper_notification_dropbox_link_missing_title))
                .setContentText(this.getString(R.string.wallpaper_notification_dropbox_link_missing_text))
                .setSmallIcon(R.drawable.ic_stat_nicon_alert)
                .setContentIntent(pIntent);

        Notification n = builder.build();

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // FLAG_AUTO_CANCEL removes the notification when it is tapped. The fixed id 0 means a
        // later failure replaces this notification instead of adding another.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(0, n);
    }

}
