/*
 * Callbacks fired when a wallpaper entry is selected, deleted or added.
 */
package dk.pellatix.apps.WallpaperSaverFree.view.list;

import dk.pellatix.apps.WallpaperSaverFree.model.WallpaperEntry;

public interface StateListener {
    public void onSelected(WallpaperEntry item);
    public void onDeleted(WallpaperEntry item);
    public void onAdded(WallpaperEntry item);
}
