/*
 * Lets a view queue a wallpaper action and ask for a refresh.
 */
package dk.pellatix.apps.WallpaperSaverFree.view.list;

import dk.pellatix.apps.WallpaperSaverFree.model.event.WallpaperAction;

public interface ViewCallback {
    public void queueAction(WallpaperAction action);

    public void refresh();
}
