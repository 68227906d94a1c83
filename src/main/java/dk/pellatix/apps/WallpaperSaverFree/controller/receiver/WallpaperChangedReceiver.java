/*
 * Turns any broadcast it receives into a wallpaper save by enqueueing a new, empty intent on
 * WallpaperChangedIntentService, so the incoming intent and its extras are not passed on.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dk.pellatix.apps.WallpaperSaverFree.controller.service.WallpaperChangedIntentService;

public class WallpaperChangedReceiver extends BroadcastReceiver {

    public WallpaperChangedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WallpaperChangedIntentService.enqueueWallpaperChanged(context, new Intent());
    }


}
