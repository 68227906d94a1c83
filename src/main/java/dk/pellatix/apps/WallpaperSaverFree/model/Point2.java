/*
 * Immutable pair of integer x and y coordinates, fixed in the constructor.
 */
package dk.pellatix.apps.WallpaperSaverFree.model;

public class Point2 {
    private int x;
    private int y;

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getY() {
        return y;
    }

    public int getX() {
        return x;
    }
}
