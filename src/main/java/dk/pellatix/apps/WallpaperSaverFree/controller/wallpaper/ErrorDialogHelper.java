/*
 * Builds themed alert dialogs with an OK button and, when asked, a Feedback button that opens an
 * email chooser with an error report built from the title, message and details. showErrorDialog
 * and the show wrappers build through createErrorDialog and show the dialog at once. The wrappers
 * fix the details to "" or the listener to null. Email intents go through EmailIntentFactory with
 * the error report chooser title.
 */
package dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import dk.pellatix.apps.WallpaperSaverFree.R;

import java.io.File;

public class ErrorDialogHelper {

    public static void showErrorDialog(final Context context, String title, String message, boolean giveFeedback, final String feedbackDetails, final DialogInterface.OnClickListener listener) {
        createErrorDialog(context, title, message, giveFeedback, feedbackDetails, listener).show();
    }

    public static AlertDialog createErrorDialog(final Context context, final String title, final String message, boolean giveFeedback,
                                                final String feedbackDetails, DialogInterface.OnClickListener listener) {
        // Wrapping the context applies MaterialThemeDialog to this dialog only.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MaterialThemeDialog));
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);

        // With no listener an empty handler is still passed, so the OK button is shown and only
        // closes the dialog.
        if (listener == null) {
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                }
            });
        } else {
            dialogBuilder.setPositiveButton("OK", listener);
        }

        // The email body is the intro string, then title, newline and message. "\n\nDetails:\n"
        // plus feedbackDetails is added only when feedbackDetails is non-empty.
        if (giveFeedback) {
            dialogBuilder.setNegativeButton("Feedback", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Example: title "Upload failed", message "No network" and details "timeout"
                    // give the intro string followed by "Upload failed\nNo
                    // network\n\nDetails:\ntimeout".
                    String content = context.getString(R.string.email_error_introcuding_content) + title + "\n"
                            + message;

                    // feedbackDetails must be non-null when giveFeedback is true. The wrappers below
                    // pass "" for no details.
                    if (!feedbackDetails.equals("")) {
                        content += "\n\nDetails:\n" + feedbackDetails;
                    }

                    // No attachment is passed, so the email carries only the text.
                    Intent emailIntent = createErrorReportIntent(context, context.getString(R.string.email_error_subject), content, null);

                    // Started from the context given to createErrorDialog, which the listener
                    // captures when the dialog is built.
                    context.startActivity(emailIntent);
                }
            });
        }
        return dialogBuilder.create();
    }

    public static void showMessageWithFeedback(Context context, String title, String content,
                                               boolean giveFeedback, DialogInterface.OnClickListener listener) {
        showErrorDialog(context, title, content, giveFeedback, "", listener);
    }

    public static void showMessageWithDetails(Context context, String title, String content,
                                              boolean giveFeedback, String feedbackDetails) {
        // Passes a null listener, so OK only closes the dialog.
        showErrorDialog(context, title, content, giveFeedback, feedbackDetails, null);
    }

    public static void showMessage(Context context, String title, String message) {
        // There is no Feedback button, so the empty details string is never used.
        ErrorDialogHelper.showErrorDialog(context, title, message, false, "", null);
    }

    public static Intent createErrorReportIntent(Context context, String subject, String message, File attachment) {
        return EmailIntentFactory.createEmailIntent(context, subject, message, attachment, context.getString(R.string.errorReportIntentChooserTitle));
    }

    public static void showMessageWithListener(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        // Like showMessage, except that OK runs the given listener.
        ErrorDialogHelper.showErrorDialog(context, title, message, false, "", listener);
    }
}
