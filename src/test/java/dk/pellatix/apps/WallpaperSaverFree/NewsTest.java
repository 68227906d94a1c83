/*
 * Checks the in-app news banner on MainActivity against a NewsServer serving the stubs/newsserver
 * folder, whose address is passed to the app through the appnews.backend property. Tests set
 * first_time_start and last_news_id_shown in the default preferences, start the activity, wait for
 * it to settle, and then check whether the news views exist and which news id was recorded. The
 * server is stopped after each test and the property cleared.
 */
package dk.pellatix.apps.WallpaperSaverFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class NewsTest extends AppTest {
    private NewsServer server;

    @Before
    public void newsServer() throws Exception {
        // The port argument is 0 and the URL comes from server.base(), so the test never relies on
        // a fixed address.
        server = new NewsServer(0, new File("stubs/newsserver"));
        System.setProperty("appnews.backend", server.base() + "appinfo/");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("appnews.backend");
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void settle() {
        // Waits one second of wall-clock time so background fetches can finish before the test
        // checks that nothing appeared.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void firstStartOnlyRecordsItself() {
        MainActivity activity = start();
        settle();
        assertFalse(prefs().getBoolean("first_time_start", true));
        // On the very first start no news id is recorded and no banner is added.
        assertEquals("", prefs().getString("last_news_id_shown", ""));
        assertNull(activity.findViewById(R.id.news_title));
    }

    @Test
    public void laterStartShowsTheNewsOnceAndItsTapOpensTheStore() {
        prefs().edit().putBoolean("first_time_start", false).commit();
        MainActivity activity = start();
        waitFor(() -> activity.findViewById(R.id.news_title) != null);
        // news-1 is recorded when the banner is shown, which is what keeps the next start from
        // showing it again.
        assertEquals("news-1", prefs().getString("last_news_id_shown", ""));
        TextView title = activity.findViewById(R.id.news_title);
        assertEquals("Photo Saver is out", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());

        View news = (View) title.getParent();
        news.performClick();
        // Tapping the banner opens the store details page for the announced app.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id=dk.example.photosaver"));
        activity.findViewById(R.id.news_close).performClick();
        assertNull(activity.findViewById(R.id.news_title));

        MainActivity again = start();
        settle();
        // The second start finds news-1 already recorded and shows nothing.
        assertNull(again.findViewById(R.id.news_title));
    }

    @Test
    public void noNetworkOrAFailedFetchShowsNothing() {
        prefs().edit().putBoolean("first_time_start", false).commit();
        // With no active network the app shows no news.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = start();
        settle();
        assertNull(offline.findViewById(R.id.news_title));

        // The recorded id is reset so that only the failed fetch can explain the missing banner.
        prefs().edit().putString("last_news_id_shown", "").commit();
        server.stop();
        MainActivity failed = start();
        settle();
        assertNull(failed.findViewById(R.id.news_title));
        // A failed fetch records no id, so the news can still be shown on a later start.
        assertEquals("", prefs().getString("last_news_id_shown", ""));
    }
}
