/*
 * Contract between the main activity and the wallpaper list view. It covers actions on the
 * selected wallpaper, adding saved or downloaded files by name, and view state such as back
 * handling.
 */
package dk.pellatix.apps.WallpaperSaverFree.view.list;

import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperSetter;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;

public interface MainView {
    void applySelectedWallpaper(MainActivity mainActivity, WallpaperSetter.WallpaperTarget target);
    void addSavedWallpaper(String fileName);

    void showHeartItem(boolean shown);
    boolean onBackPressed();

    int toggleViewType();
    void addDownloadedWallpaper(String fileName);
    void deleteSelectedWallpaper();
    void shareSelectedWallpaper();
    boolean isCurrentWallpaperExpanded();

}
