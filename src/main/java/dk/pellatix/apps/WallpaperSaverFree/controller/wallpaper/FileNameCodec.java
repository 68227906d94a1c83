/*
 * Stores wallpaper properties in PNG file names and reads them back. encodeName joins key-value
 * pairs as key#!value separated by !#, and decodeName drops the extension and splits the pairs
 * with splitOn. getIdFromName, which is used to filter listings, turns any decoding failure into
 * an empty id. Helpers also add or strip a temp suffix and give lock image paths under external
 * storage.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.content.Context;

import dk.pellatix.apps.WallpaperSaverFree.exception.FileNameNotEncodedException;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FileNameCodec {

    public static String encodeName(HashMap<String, String> properties) {
        String result = "";
        boolean isFirst = true;
        Set<String> keySet = properties.keySet();
        // Pairs follow HashMap iteration order, not insertion order: {id=5, t=100} may give
        // "id#!5!#t#!100.png" or "t#!100!#id#!5.png". Keys and values must not contain "!#" or
        // "#!", or they decode differently.
        for (String key : keySet) {
            if (isFirst) {
                isFirst = false;
            } else {
                result += "!#";
            }
            result += key;
            result += "#!";
            result += properties.get(key);
        }
        result += ".png";

        return result;
    }

    public static String toTempName(String filename) {
        return filename + ".tmp";
    }

    public static String stripTempSuffix(String filename) {
        String chomped = filename;
        // Drops the three letters and the character before them, taken to be the dot that
        // toTempName adds: "a.png.tmp" becomes "a.png".
        if (filename.endsWith("tmp")) {
            chomped = filename.substring(0, filename.length() - "tmp".length() - 1);
        }

        return chomped;
    }

    public static HashMap<String, String> decodeName(String filename) throws FileNameNotEncodedException {
        if (filename.endsWith(".png")) {
            String chomped = filename.substring(0, filename.lastIndexOf("."));
            HashMap<String, String> properties = new HashMap<String, String>();
            for (String pair : splitOn(chomped, "!#")) {
                List<String> attrValue = splitOn(pair, "#!");
                // A pair with no "#!" maps to "", and a repeated key keeps its last value.
                // Example: "id#!5!#t#!100.png" gives {id=5, t=100}.
                properties.put(attrValue.get(0), attrValue.size() < 2 ? "" : attrValue.get(1));
            }
            return properties;

        } else {
            throw new FileNameNotEncodedException(filename);
        }
    }

    public static String getIdFromName(String filename) {
        String id;

        try {
            HashMap<String, String> explodedName = decodeName(filename);
            id = explodedName.get("id");
            if (id == null) {
                id = "";
            }
        } catch (FileNameNotEncodedException e) {
            id = "";
        }

        return id;
    }

    public static boolean isLiveWallpaper(String currentWallpaper) {
        // True whenever "live" appears anywhere in the name.
        return currentWallpaper.contains("live");
    }


    private static List<String> splitOn(String dest, String delim) {
        char[] destArr = dest.toCharArray();
        char[] delimArr = delim.toCharArray();

        LinkedList<String> words = new LinkedList<String>();
        int delimLen = delimArr.length;

        // On a full match the word before the delimiter is saved and i jumps to the delimiter's
        // last character, so the loop's i++ lands after it. The word in progress is saved when i
        // reaches the last character, which also yields "" after a trailing delimiter: "a!#" gives
        // ["a", ""]. An empty string gives an empty list.
        for (int i = 0, wordStart = 0, len = destArr.length; i < len; i++) {
            for (int j = 0; j < delimLen; j++) {
                if (i + j < len && destArr[i + j] == delimArr[j]) {
                    if (j == delimLen - 1) {
                        words.add(dest.substring(wordStart, i));
                        wordStart = i + delimLen;
                        i += j;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (i == len - 1) {
                words.add(dest.substring(wordStart, i + 1));
            }
        }

        return words;
    }


    public static String getOldLockPath(Context context) {
        File publicStorage = context.getExternalFilesDir(null);
        if (publicStorage != null) {
            return publicStorage.getAbsolutePath() + "/old_temp_lock.png";
        }
        return null;
    }

    /**
     * @param context Android context
     * @return the path to the temporary lock image, or {@code null} if external storage is unavailable
     */
    public static String getLockPath(Context context) {
        File publicStorage = context.getExternalFilesDir(null);
        if (publicStorage != null) {
            return publicStorage.getAbsolutePath() + "/temp_lock.png";
        }
        return null;
    }
}
