/*
 * Moves saved wallpapers from the current folder to a newly picked one on a background task, shows
 * progress, and then acts on how many files were moved. If all files move, the new path is saved
 * and the user is asked to restart the app. If none move, a path error is shown. If only some
 * move, the user can move them back or accept the split. The handler holds the settings activity,
 * which supplies strings, themed dialogs and the finish call used by the restart prompt.
 */
package dk.pellatix.apps.WallpaperSaverFree.view.activity.preference;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.tasks.FileMoveTask;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.ErrorDialogHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PathChangeHandler {
    private final AWallpaperSaverPreferences activity;

    public PathChangeHandler(final AWallpaperSaverPreferences preferences) {
        activity = preferences;
    }

    void moveWallpapers(final String oldPath, final String newWallpaperPath, final File[] filesInFolder) {
        // A null file array ends in the path error, and no task is started.
        if (filesInFolder == null) {
            showPathError();
        } else {
            moveWallpapersWithProgress(oldPath, newWallpaperPath, Arrays.asList(filesInFolder));
        }
    }

    @SuppressWarnings("deprecation")
    void moveWallpapersWithProgress(final String oldWallpaperPath, final String newWallpaperPath, final List<File> filesInFolder) {
        // FileMoveTask is subclassed inline so its callbacks can reach the original paths and the
        // file list; execute starts it at once.
        new FileMoveTask(activity, filesInFolder, newWallpaperPath) {

            // Created lazily by the first progress update, so a move that never reports progress
            // shows no dialog.
            public ProgressDialog progressDialog;

            @Override
            protected void onPostExecute(final List<File> result) {
                handleResult(result);
            }

            @Override
            protected void onProgressUpdate(final Integer... values) {
                updateProgress(values);
            }

            protected void handleResult(final List<File> result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // result is treated as the list of moved files. For example, with 10 files and 7
                // moved, imagesNotMoved is 3 and the partial-move dialog opens.
                final int imagesNotMoved = filesInFolder.size() - result.size();
                // This check comes before the zero check, so an empty folder (0 of 0) counts as a
                // full move and goes to the restart prompt.
                if (result.size() == filesInFolder.size()) {
                    showRestartPrompt(newWallpaperPath);
                } else if (result.size() == 0) {

                    showPathError();
                } else {
                    final String title = activity.getString(R.string.viewwallpaper_error_load_sd_title);
                    final String description = activity.getString(R.string.move_wallpapers_not_all_moved_error_description,
                            imagesNotMoved, filesInFolder.size());

                    final String revert = activity.getString(R.string.move_wallpapers_revert);
                    final String accept = activity.getString(R.string.menu_accept);

                    final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.MaterialThemeDialog));

                    builder.setTitle(title).setMessage(description).setPositiveButton(revert, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Revert starts a new task that moves only the moved files from the
                            // new path back to the old one. Its outcome goes through this same
                            // handling, so a full revert saves the old path.
                            moveWallpapersWithProgress(newWallpaperPath, oldWallpaperPath, result);
                        }
                    }).setNegativeButton(accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Accept keeps the new folder even though some files stayed in the old
                            // one.
                            showRestartPrompt(newWallpaperPath);
                        }
                    }).show();

                }
                super.onPostExecute(result);
            }

            protected void updateProgress(final Integer... values) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(new ContextThemeWrapper(activity, R.style.MaterialThemeDialog));
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                final String progress = activity.getString(R.string.move_wallpapers_progress_files_left);

                // The message is the localized prefix followed by the first progress value, for
                // example the prefix then 5; with no values, only the prefix is shown.
                progressDialog.setMessage(progress + (values.length > 0 ? String.valueOf(values[0]) : ""));
                super.onProgressUpdate(values);
            }
        }.execute();

    }

    private void showPathError() {

        final String title = activity.getString(R.string.move_wallpapers_error_not_able_to_use_path_title);
        final String description = activity.getString(R.string.move_wallpapers_error_not_able_to_use_path_description);
        ErrorDialogHelper.showMessage(activity, title, description);
    }

    @SuppressWarnings("SameParameterValue")
    void showRestartPrompt(final String wallpaperPath) {
        // commit writes synchronously, so the new path is stored before System.exit can end the
        // process below.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putString("wallpaperPath", wallpaperPath);
        editor.commit();

        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // finish followed by System.exit(0) ends the whole process, so the next launch
                // reads the saved path again.
                activity.finish();
                System.exit(0);

            }

        };

        // The new path is already stored before this prompt, so whatever the user answers, it
        // applies at the next start.
        ErrorDialogHelper.showMessageWithListener(activity, "Restart", "You need to restart Wallpaper Saver to apply changes. \n\nShut down Wallpaper Saver now?",
                clickListener);
    }

}
