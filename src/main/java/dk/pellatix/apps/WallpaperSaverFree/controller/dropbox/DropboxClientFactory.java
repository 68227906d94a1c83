package dk.pellatix.apps.WallpaperSaverFree.controller.dropbox;

import android.util.Log;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.WallpaperSaverApplication;

/**
 * Holds one Dropbox client in a static field shared by all callers.
 */
public class DropboxClientFactory {

    private static DbxClientV2 client;

    /**
     * Initializes the Dropbox client with the supplied access token
     * @param accessToken the access token to use
     * @return {@code true} if the client was initialized
     */
    public static boolean initClient( String accessToken ) {
        boolean isInitialized = false;
        // A null token leaves any earlier client untouched and returns false.
        if (accessToken != null) {
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(getAppName())
                    .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                    .build();
            // Each successful call replaces the shared client, so getClient returns the newest one
            // and returns null until the first call here.
            client = new DbxClientV2(requestConfig, accessToken);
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
    public static DbxClientV2 getClient() {
        return client;
    }

    private static String getAppName() {
        // The app name plus a fixed suffix is the label given to the request config.
        return WallpaperSaverApplication.getAppContext().getString(R.string.app_name) + " - v2.9.9.15 - 65";
    }
}
