/*
 * Wraps one wallpaper entry as a WallpaperAction. apply passes that entry to the given listener's
 * onDeleted callback each time it is called.
 */
package dk.pellatix.apps.WallpaperSaverFree.model.event;

import dk.pellatix.apps.WallpaperSaverFree.model.WallpaperEntry;
import dk.pellatix.apps.WallpaperSaverFree.view.list.StateListener;

public class ShareAction implements WallpaperAction {

    private WallpaperEntry entry;

    public ShareAction(WallpaperEntry entry) {
        this.entry = entry;
    }

    @Override
    public void apply(StateListener listener) {
        listener.onDeleted(entry);
    }
}
