/*
 * Connects the app to Dropbox. startAuth launches the OAuth flow, then initialize loads a token
 * and builds the shared client through DropboxClientFactory, and logout or disableSync remove the
 * token again. The token is kept in the private "dropbox-auth" preferences file. The
 * "enableDropboxSync" switch lives in the default preferences held by the single lazily created
 * instance. startSync starts the TDropboxFolderSync service with the calling context.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.dropbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.WallpaperSaverApplication;
import dk.pellatix.apps.WallpaperSaverFree.controller.tasks.TDropboxFolderSync;

public class DropboxDelegate {

    private static DropboxDelegate instance;
    private SharedPreferences prefs;

    private DropboxDelegate() {
        prefs = PreferenceManager.getDefaultSharedPreferences(WallpaperSaverApplication.getAppContext());
    }

    /**
     * Created on the first call and reused after that, so prefs is bound to the application
     * context once.
     */
    public static DropboxDelegate getInstance() {
        if (instance == null) {
            instance = new DropboxDelegate();
        }
        return instance;
    }

    /**
     * Returns false without building a client when no token is stored and no OAuth result is
     * available; otherwise it returns whatever DropboxClientFactory.initClient reports.
     */
    public boolean initialize() {
        Log.d("DropboxDelegate", "init: Starting initialization of Dropbox");
        String accessToken = loadAccessToken();
        if (accessToken == null) {
            return false;
        }
        return DropboxClientFactory.initClient(accessToken);
    }

    /**
     * Reads "access-token" from "dropbox-auth" first. Only if it is absent is Auth.getOAuth2Token()
     * consulted, and a non-null result is stored so later calls read it from prefs.
     */
    private String loadAccessToken() {
        // This local prefs is a different file from the default preferences held in the field of
        // the same name.
        SharedPreferences prefs = WallpaperSaverApplication.getAppContext().getSharedPreferences("dropbox-auth", Context.MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        if (accessToken == null) {
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                prefs.edit().putString("access-token", accessToken).apply();
                Log.d("DropboxDelegate", "init: Got accessToken from Dropbox");
            }
        } else {
            Log.d("DropboxDelegate", "init: Got accessToken from prefs");
        }

        return accessToken;
    }

    public void startAuth(Context mainActivity) {
        Auth.startOAuth2Authentication(mainActivity, mainActivity.getString(R.string.dropbox_app_key));
    }



    /**
     * Log out of Dropbox by removing the accesstoken from the shared preferences and then revoking the token
     */
    public void logout() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The client is read before the token is cleared, and it was built with its own
                // token, so revoking still works after the stored token is gone.
                DbxClientV2 client = DropboxClientFactory.getClient();
                try {
                    // Clearing first means the stored token is gone even when tokenRevoke throws;
                    // the exception is only printed.
                    clearAccessToken();
                    Log.d("DropboxDelegate", "run: Access token removed from prefs");
                    if (client != null) {
                        client.auth().tokenRevoke();
                    }

                    Log.d("DropboxDelegate", "run: Access token revoked");
                } catch (DbxException dropboxException) {
                    dropboxException.printStackTrace();
                }
            }
        }).start();
    }

    private void clearAccessToken() {
        WallpaperSaverApplication.getAppContext().getSharedPreferences("dropbox-auth", Context.MODE_PRIVATE)
                .edit()
                .putString("access-token", null)
                .commit();
        // Clears the result that Auth.getOAuth2Token returns, so the next loadAccessToken does not
        // store the old token again.
        AuthActivity.result = null;
    }

    public void startSync(Context activity) {
        Log.d("DropboxDelegate", "syncWallpapers: Sync triggered");
        Intent startSyncIntent = new Intent(activity, TDropboxFolderSync.class);
        activity.startService(startSyncIntent);
    }

    /**
     * Only removes the stored token and turns the switch off; unlike logout, it does not revoke
     * the token with Dropbox.
     */
    public void disableSync() {
        clearAccessToken();
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("enableDropboxSync", false);
        prefsEditor.apply();
    }

    public boolean isSyncEnabled() {
        return prefs.getBoolean("enableDropboxSync", false);
    }
}
