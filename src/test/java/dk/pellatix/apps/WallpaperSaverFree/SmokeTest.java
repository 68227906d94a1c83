package dk.pellatix.apps.WallpaperSaverFree;

import static org.junit.Assert.*;

import android.graphics.Color;

import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTest {
    @Test
    public void starts() throws Exception {
        writeWallpaper("111", 100, Color.RED);
        writeWallpaper("222", 200, Color.BLUE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }
}
