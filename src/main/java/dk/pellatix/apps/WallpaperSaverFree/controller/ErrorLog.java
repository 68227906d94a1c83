/*
 * Collects tagged error messages in memory and can append them to a log file on external storage.
 * append and appendThrowable add to two parallel static lists, toString pairs those lists by
 * index, and writeToFile writes the toString text, so only entries appended before a write reach
 * the file. No code here clears the lists, so each write repeats every earlier entry.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.StorageUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ErrorLog {

    public final static ErrorLog INSTANCE = new ErrorLog();

    /**
     * tags and messages keep the same length because append adds to both, and toString relies on
     * index i matching across them.
     */
    private static ArrayList<String> tags = new ArrayList<>();
    private static ArrayList<String> messages = new ArrayList<>();

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm:ss z");

    private ErrorLog() {
    }

    public void append(String tag, String message) {
        tags.add(tag);
        Date date = new Date();

        // Each entry is a timestamp line, the thread name line, a " - " separator line, then the
        // message, for example a trace from the main thread becomes "<date>:\nmain\n -
        // \n<trace>\n".
        String msg = "";
        msg += dateFormat.format(date) + ":\n";
        msg += Thread.currentThread().getName() + "\n";
        msg += " - \n";
        msg += message + "\n";
        messages.add(msg);
    }

    public String toString() {
        String string = "";
        for (int i = 0; i < tags.size(); i++) {
            String message = messages.get(i);
            string = string + "tag: " + tags.get(i) + "\n";
            if (message != null) {
                string = string + message;
            }
        }

        return " [" + string + "]";
    }

    public void appendThrowable(Throwable throwable, String tag) {
        String message = Log.getStackTraceString(throwable);
        append(tag, message);
    }

    /**
     * Returns the written file, or null when external storage is not mounted or an IOException is
     * thrown. The writer opens in append mode, so text from earlier calls stays in the file.
     */
    public File writeToFile(Context context) {
        File logFile = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String root = StorageUtils.getWallpaperPath(context) + context.getString(R.string.SETTING_RELATIVE_PATH_FOR_IMAGE_TEMP);
                File dir = new File(root);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String filename = context.getString(R.string.error_log_filename);
                logFile = new File(root, filename);
                try (FileWriter writer = new FileWriter(logFile, true)) {
                    writer.write(toString());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            logFile = null;
        }
        return logFile;
    }
}
