/*
 * Builds yes/no confirmation dialogs for deleting one or several wallpapers and starts a
 * WallpaperDeleteTask for the chosen entries.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.tasks.WallpaperDeleteTask;
import dk.pellatix.apps.WallpaperSaverFree.model.WallpaperEntry;
import dk.pellatix.apps.WallpaperSaverFree.view.list.ViewCallback;

import java.util.List;

public class DeleteDialogs {

    /**
     * The builder is returned unshown, so the caller can adjust it and must call show itself.
     */
    public static AlertDialog.Builder createDeleteDialog(Context context, DialogInterface.OnClickListener listener) {
        return buildConfirmDialog(context, listener, R.string.viewwallpaper_alert_delete_text);
    }

    public static AlertDialog.Builder createDeleteMultipleDialog(Context context, DialogInterface.OnClickListener listener) {
        return buildConfirmDialog(context, listener, R.string.viewwallpaper_alert_delete_multiple_text);
    }

    private static AlertDialog.Builder buildConfirmDialog(Context context, DialogInterface.OnClickListener listener, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(message));
        // Both buttons share one listener, which tells them apart by the which argument,
        // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
        builder.setPositiveButton("Yes", listener);
        builder.setNegativeButton("No", listener);
        return builder;
    }

    public static void deleteWallpapers(Context context, List<WallpaperEntry> markedEntries, ViewCallback callback) {
        // The task is built from the context, the marked entries and the callback, then started
        // with execute.
        WallpaperDeleteTask task = new WallpaperDeleteTask(context, markedEntries, callback);
        task.execute();
    }
}
