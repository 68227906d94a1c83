package dk.pellatix.apps.WallpaperSaverFree.model.event;

import dk.pellatix.apps.WallpaperSaverFree.view.list.StateListener;

/**
 * An action that is applied to a state listener.
 */
public interface WallpaperAction {
    /**
     * Each implementation passes its entry to one listener callback.
     */
    void apply(StateListener listener);
}
