/*
 * Needs API 23's Context.checkSelfPermission, unlike the support class.
 */
package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's context helpers: the permission check.
 */
public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
