/*
 * Mutable on/off flag; the volatile field makes a write on one thread visible to readers on other
 * threads.
 */
package dk.pellatix.apps.WallpaperSaverFree.model;

public class ToggleState {
    private volatile boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
