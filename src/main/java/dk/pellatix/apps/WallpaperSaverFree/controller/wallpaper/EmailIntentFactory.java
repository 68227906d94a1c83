/*
 * Builds a chooser around an ACTION_SENDTO mailto intent addressed to the author_email_address
 * string, with the subject and body carried in the mailto query.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dk.pellatix.apps.WallpaperSaverFree.R;

import java.io.File;

public class EmailIntentFactory {

    public static Intent createEmailIntent(Context context, String subject,
                                           String message, File attachment,
                                           String chooserTitle) {
        // Uri.encode keeps the query intact: a subject "Save failed & retry" becomes
        // "Save%20failed%20%26%20retry".
        String mailto = "mailto:" + context.getString(R.string.author_email_address) +
                "?subject=" + Uri.encode(subject) +
                "&body=" + Uri.encode(message);

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(mailto));


        // A null attachment leaves out EXTRA_STREAM entirely.
        if (attachment != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
        }

        return Intent.createChooser(emailIntent, chooserTitle);
    }
}
