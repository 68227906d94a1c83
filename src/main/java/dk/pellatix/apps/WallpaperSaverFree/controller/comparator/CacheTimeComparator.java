/*
 * Orders encoded wallpaper file names newest first by the numeric "t" property that FileNameCodec
 * decodes from each name. A name that is not encoded, or whose "t" is missing or not a number,
 * counts as time 0.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.comparator;

import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.FileNameCodec;
import dk.pellatix.apps.WallpaperSaverFree.exception.FileNameNotEncodedException;

import java.util.Comparator;
import java.util.HashMap;

public class CacheTimeComparator implements Comparator<String> {
    @Override
    public int compare(String str1, String str2) {
        return compareTimestamps(str1, str2);
    }

    public int compareTimestamps(String str1, String str2) {
         long val1 = 0;
         long val2 = 0;
        try {

            // Both names are decoded before either value is set, so a decode failure on either
            // name leaves both at 0 and the pair compares equal.
            HashMap<String, String> m1 = FileNameCodec.decodeName(str1);
            HashMap<String, String> m2 = FileNameCodec.decodeName(str2);
            val1 = Long.parseLong(m1.get("t"));
            val2 = Long.parseLong(m2.get("t"));
        } catch (NumberFormatException e) {
        } catch (FileNameNotEncodedException ignored) {
        }
        // The arguments are swapped to give descending order: t=200 against t=100 gives a negative
        // result, so 200 sorts first.
        return Long.compare(val2, val1);
    }
}
