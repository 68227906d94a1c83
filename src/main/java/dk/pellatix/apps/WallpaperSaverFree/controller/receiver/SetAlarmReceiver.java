/*
 * Logs every broadcast it receives. Only below Android N (API 24) does it hand scheduling to
 * WallpaperScheduler; on N and above the broadcast is logged and otherwise ignored.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperScheduler;

public class SetAlarmReceiver extends BroadcastReceiver {
    public SetAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("sar", "alarm should be spawned");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            WallpaperScheduler.schedule(context);
        }
    }
}
