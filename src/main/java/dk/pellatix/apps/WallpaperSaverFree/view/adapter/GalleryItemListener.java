/*
 * Callbacks for cell clicks, with positions from the adapter's current list. The long-click result
 * reports whether the click was consumed.
 */
package dk.pellatix.apps.WallpaperSaverFree.view.adapter;

import android.view.View;

public interface GalleryItemListener {
    void onItemClick(View view, int position, long id);
    boolean onItemLongClick(View view, int position, long id);
}
