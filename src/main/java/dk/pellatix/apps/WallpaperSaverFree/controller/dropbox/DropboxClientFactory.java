package dk.pellatix.apps.WallpaperSaverFree.controller.dropbox;

import android.util.Log;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.a.b_2;
import com.dropbox.core.f.a_2;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.WallpaperSaverApplication;

/**
 * Holds one Dropbox client in a static field shared by all callers.
 */
public class DropboxClientFactory {

    private static a_2 client;

    /**
     * Initializes the Dropbox client with the supplied access token
     * @param accessToken the access token to use
     * @return {@code true} if the client was initialized
     */
    public static boolean initClient( String accessToken ) {
        boolean isInitialized = false;
        // A null token leaves any earlier client untouched and returns false.
        if (accessToken != null) {
            DbxRequestConfig requestConfig = DbxRequestConfig.a(getAppName())
                    .a(new b_2(b_2.a()))
                    .a();
            // Each successful call replaces the shared client, so getClient returns the newest one
            // and returns null until the first call here.
            client = new a_2(requestConfig, accessToken);
            Log.d("DropboxClientFactory", "init: Dropbox client initialized");
            if (client != null) {
                isInitialized = true;
            }
        }
        return isInitialized;
    }

    /**
     * Get a nullable instance of the authenticated Dropbox client.
     * @return Authenticated Dropbox client, null if not initialized
     */
    public static a_2 getClient() {
        return client;
    }

    private static String getAppName() {
        // The app name plus a fixed suffix is the label given to the request config.
        String appName = WallpaperSaverApplication.getAppContext().getString(R.string.app_name) + " - v2.9.9.15 - 65";
        return appName;
    }
}
