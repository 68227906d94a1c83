package com.dropbox.core.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dropbox.core.http.OkHttp3Requestor;

import java.io.IOException;

/**
 * Stand-in for the Dropbox sign-in screen, a sign-in service that can't be had here: it signs in at
 * once, issues a token for the account folder and leaves it in the static result.
 */
public class AuthActivity extends Activity {
    public static Intent result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            OkHttp3Requestor account = new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient());
            result = new Intent().putExtra("ACCESS_TOKEN", account.issueToken());
        } catch (IOException e) {
            result = null;
        }
        finish();
    }
}
