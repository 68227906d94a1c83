package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's compat activity: a framework Activity whose g() gives the
 * action bar.
 */
public class c_2 extends Activity {
    public ActionBar g() {
        return new ActionBar(getActionBar());
    }
}
