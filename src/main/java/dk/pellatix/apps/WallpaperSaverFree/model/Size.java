/*
 * Immutable integer width and height, fixed at construction with no setters or validation.
 */
package dk.pellatix.apps.WallpaperSaverFree.model;

public class Size {
    private int width;
    private int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
