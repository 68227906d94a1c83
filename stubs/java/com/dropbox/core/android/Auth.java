package com.dropbox.core.android;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Dropbox SDK's sign-in entry.
 */
public class Auth {
    /** Opens the sign-in screen. */
    public static void startOAuth2Authentication(Context context, String appKey) {
        // The app key is ignored here, while the SDK uses it to start sign-in.
        context.startActivity(new Intent(context, AuthActivity.class));
    }

    /** The token of the last sign-in, or null before it. */
    public static String getOAuth2Token() {
        return AuthActivity.result == null ? null : AuthActivity.result.getStringExtra("ACCESS_TOKEN");
    }
}
