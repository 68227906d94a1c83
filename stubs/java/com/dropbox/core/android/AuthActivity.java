package com.dropbox.core.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dropbox.core.a.b_2;

import java.io.IOException;

/**
 * Stand-in for the Dropbox sign-in screen, a sign-in service that can't be had here: it signs in at
 * once, issues a token for the account folder and leaves it in the static result a.
 */
public class AuthActivity extends Activity {
    public static Intent a;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            a = new Intent().putExtra("ACCESS_TOKEN", new b_2(b_2.a()).issueToken());
        } catch (IOException e) {
            a = null;
        }
        finish();
    }
}
