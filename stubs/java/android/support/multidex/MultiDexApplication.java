package android.support.multidex;

import android.app.Application;

/**
 * Stand-in for the multidex Application base. The host loads every class itself, so it is a plain
 * Application.
 */
public class MultiDexApplication extends Application {
}
