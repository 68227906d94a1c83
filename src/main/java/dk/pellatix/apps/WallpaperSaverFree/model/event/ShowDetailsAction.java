/*
 * Holds a final wallpaper entry set in the constructor and acts as a WallpaperAction, so any code
 * holding a StateListener can apply it through the interface alone.
 */
package dk.pellatix.apps.WallpaperSaverFree.model.event;

import dk.pellatix.apps.WallpaperSaverFree.model.WallpaperEntry;
import dk.pellatix.apps.WallpaperSaverFree.view.list.StateListener;

/**
 * Passes the held entry to the listener's onAdded callback.
 */
public class ShowDetailsAction implements WallpaperAction {

    private final WallpaperEntry entry;

    public ShowDetailsAction(WallpaperEntry entry) {
        this.entry = entry;
    }

    @Override
    public void apply(StateListener listener) {
        listener.onAdded(entry);
    }
}
