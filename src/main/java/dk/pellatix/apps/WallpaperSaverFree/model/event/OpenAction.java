/*
 * Wraps one wallpaper entry as a WallpaperAction. apply hands that entry to the given listener's
 * onSelected callback, and the entry cannot be replaced after construction.
 */
package dk.pellatix.apps.WallpaperSaverFree.model.event;

import dk.pellatix.apps.WallpaperSaverFree.model.WallpaperEntry;
import dk.pellatix.apps.WallpaperSaverFree.view.list.StateListener;

public class OpenAction implements WallpaperAction {

    private final WallpaperEntry entry;

    public OpenAction(WallpaperEntry entry) {
        this.entry = entry;
    }

    @Override
    public void apply(StateListener listener) {
        listener.onSelected(entry);
    }
}
