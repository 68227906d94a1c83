package android.support.v4.app;

import android.content.Context;

/**
 * Stand-in for the support library's ActivityCompat: the permission check of content.a_2.
 */
public class ActivityCompat extends android.support.v4.content.a_2 {
    public static int checkSelfPermission(Context context, String permission) {
        return b(context, permission);
    }
}
