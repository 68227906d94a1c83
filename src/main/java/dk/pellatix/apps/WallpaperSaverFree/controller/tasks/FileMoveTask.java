/*
 * Moves a list of files into one destination folder on a background thread. It creates the folder
 * first, then renames each file into it and requests a media scan of every new path that
 * succeeded. It returns only the files that moved; a failed rename is skipped without stopping the
 * loop. Progress is published as the number of files left.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import dk.pellatix.apps.WallpaperSaverFree.controller.MediaScanHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileMoveTask extends AsyncTask<Void, Integer, List<File>> {

    private final ArrayList<File> movedFiles;
    protected final Activity activity;
    protected final List<File> files;
    protected final String destinationFolder;

    public FileMoveTask(Activity activity, List<File> files, String destinationFolder) {
        this.activity = activity;
        this.files = files;
        this.destinationFolder = destinationFolder;
        this.movedFiles = new ArrayList<>();
    }

    @Override
    protected List<File> doInBackground(Void... params) {
        return moveFiles(params);
    }

    protected List<File> moveFiles(Void... params) {
        ensureDestinationExists();
        //move files in background.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            File newFile = new File(this.destinationFolder + File.separator + file.getName());
            Log.d("MoveFiles", "Trying to move file from: " + file.getAbsolutePath() + " to: " + newFile.getAbsolutePath());
            // renameTo reports failure by returning false rather than throwing, and such files are
            // left out of movedFiles.
            boolean success = file.renameTo(newFile);
            if (success) {
                this.movedFiles.add(newFile);
                new MediaScanHelper(this.activity, newFile.getAbsolutePath());
            }
            // Counts down from the total: with 3 files this publishes 3, 2, then 1, and never 0.
            publishProgress(this.files.size() - i);
            Log.d("MoveFiles", "Moving file with success: " + success);
        }
        return this.movedFiles;
    }

    private void ensureDestinationExists() {
        File folder = new File(this.destinationFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }
}
