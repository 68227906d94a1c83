/*
 * Asks the system media scanner to index one file. The constructor connects, the connected
 * callback scans the stored path, and the completion callback disconnects, so each instance
 * handles a single scan.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Helper class to assist with Media scanning
 */
public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {

    private String filePath;
    private MediaScannerConnection connection;

    public MediaScanHelper(Context context, String filePath) {
        this.filePath = filePath;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(filePath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
