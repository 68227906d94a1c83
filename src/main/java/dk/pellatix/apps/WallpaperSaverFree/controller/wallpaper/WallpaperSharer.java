package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.exception.FileNameNotEncodedException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class WallpaperSharer {

    /**
     * Shares a {@code file}.
     * Files whose name has the quality 'std' are shared as images, all others are shared as text
     * containing their id.
     * This task is initiated from an Activity suplied through {@code activity}.
     *
     * Image sharing is done via a ShareTask, text sharing is done immediately.
     * @param activity the activity starting the share
     * @param file the wallpaper file to share
     */
    public static void shareWallpaper(Activity activity, File file) {
        String name = file.getName();
        try {

            HashMap<String, String> decodedName = FileNameCodec.decodeName(name);
            String quality = decodedName.get("q");
            String id = decodedName.get("id");
            //check if this is an image to be shared or a link
            Intent share = new Intent(Intent.ACTION_SEND);
            // Standard images are copied on a background task before the chooser opens. Every
            // other kind opens the chooser at once, with text only.
            if (quality.equals("std")) {
                new ShareTask(activity, share, file).execute();
            } else {
                putShareExtras(share, activity, id);
                startShareChooser(activity, share);
            }
        } catch (FileNameNotEncodedException ex) {
            String errorTitle = activity.getString(R.string.error_share_title);
            String errorDescription = activity.getString(R.string.error_share_description);
            String errorEmailMessage = activity.getString(R.string.error_share_email_details) + name;
            ErrorDialogHelper.showMessageWithDetails(activity, errorTitle, errorDescription, true, errorEmailMessage);
        }
    }

    /**
     * Starts the Android Share Chooser from {@code context}.
     *
     * @param context the context starting the chooser
     * @param share the intent to share
     */
    private static void startShareChooser(Context context, Intent share) {
        context.startActivity(Intent.createChooser(share,
                context.getString(R.string.viewwallpaper_share_title)));
    }

    /**
     * Insert content to be shared into {@code share}.
     * @param share the intent receiving the content
     * @param context the context used to read strings
     * @param id the id appended to the shared text
     */
    private static void putShareExtras(Intent share, Context context, String id) {
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.viewwallpaper_share_subject));
        share.putExtra(Intent.EXTRA_TEXT, context
                .getString(R.string.viewwallpaper_share_lwp_content)
                + id);
    }

    /**
     * Copies an image to the temporary directory and inserts it into {@code share} as content for
     * the intent.
     *
     * @param context the context used for preferences and the FileProvider
     * @param share the intent receiving the image
     * @param currentWallpaperFile the image to copy
     * @return - true if operation succeeded, otherwise false
     */
    private static boolean prepareShareFile(Context context, Intent share, File currentWallpaperFile) { // Choosing a location for the temporary File
        String pathTmp = null;
        try {
            // Each failure in this method returns false, which the task reports with a toast.
            pathTmp = StorageUtils.getTempPath();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }

        File dir = new File (pathTmp);
        // mkdir returns false when the directory already exists, hence the isDirectory check.
        // Either way the result is only logged and the copy is still attempted.
        boolean isSuccess = dir.mkdir();
        if(isSuccess || dir.isDirectory())
        {
            Log.d("SHARE_IMAGES_HELPER", "TempDir now exists: "+true+" : "+dir.getAbsolutePath());
        }else{
            Log.d("SHARE_IMAGES_HELPER", "TempDir now exists: "+false+" : "+dir.getAbsolutePath());
        }


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A persisted counter gives every share a new file name: a stored 4 becomes 5 and the file
        // ends in "5.png". Earlier shared files are therefore not overwritten. apply writes the
        // new value asynchronously.
        int numberCache = prefs.getInt("temp_file_number",0);
        numberCache++;
        prefs.edit().putInt("temp_file_number",numberCache).apply();


        // The name and number are appended directly to the temp path string with no separator
        // added.
        pathTmp += context.getString(R.string.SETTING_FILE_NAME_FOR_IMAGE_TEMP) + numberCache + ".png";
        File newFile = new File(pathTmp);
        try {
            StorageUtils.copyFile(currentWallpaperFile, newFile);
            share.setType("image/png");
            // The authority is the package name plus ".provider" and must match the FileProvider
            // declared for the app. The receiver gets a content URI, not the file path.
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", newFile));
            Log.d("SHARE_IMAGES_HELPER", "Temp file created: "+pathTmp);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * This deletes entries in the temp directory that were last modified more than seven days ago.
     */
    public static void clearOldTempFiles() {
        // Deleting old Temporary file
        String pathTmp = null;
        try {
            pathTmp = StorageUtils.getTempPath();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return;
        }
        File dir = new File (pathTmp);
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory, so nothing is deleted
        // then.
        if (files!= null) {
            Log.d("Files", "Size: "+ files.length);
            for (File file : files) {
                Log.d("Files", "FileName:" + file.getName());
                long now = System.currentTimeMillis();
                long lastModified = file.lastModified();

                if ((now - lastModified) > DateUtils.WEEK_IN_MILLIS) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Image preparation Task.
     *
     */
    private static class ShareTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private Activity activity;
        private Intent intent;
        protected final File file;

        public ShareTask (Activity activity, Intent intent, File file) {
            // The dialog is built in the constructor, so the task must be created on the main
            // thread with a live activity.
            this.progressDialog = new ProgressDialog(activity);
            this.activity = activity;
            this.intent = intent;
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Readying files for sharing. Please wait.");
            // The dialog is not cancelable, so the user cannot dismiss it while the copy runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... nothings) {
            return prepareFile();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            handleResult(success);
        }

        protected void handleResult (Boolean success) {
            // If the dialog is no longer showing, neither the chooser nor the toast appears.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (success) {
                    startShareChooser(activity, intent);
                } else {
                    Toast.makeText(activity, "Unable to save wallpaper for sharing, please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * This runs on the background thread, and its arguments are ignored.
         */
        protected Boolean prepareFile (Void... nothing) {
            return prepareShareFile(activity, intent, file);
        }
    }
}
