package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's compat activity: a framework Activity whose support action
 * bar hands on to the framework one.
 */
public class AppCompatActivity extends Activity {
    /**
     * Never null, unlike the support method; with no framework bar, calls on the wrapper fail.
     */
    public ActionBar getSupportActionBar() {
        return new ActionBar(getActionBar());
    }
}
