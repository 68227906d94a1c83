package dk.pellatix.apps.WallpaperSaverFree.view.list;

import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperSetter;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;

public interface MainView {
    void attachController(MainActivity mainActivity, WallpaperSetter.WallpaperTarget target);
    void showMessage(String s);

    void setLoading(boolean loading);
    boolean isBusy();

    int getItemCount();
    void showTitle(String s);
    void showProgress();
    void hideProgress();
    boolean isEmpty();

}
