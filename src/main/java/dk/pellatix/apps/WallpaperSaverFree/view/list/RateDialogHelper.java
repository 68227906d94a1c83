/*
 * Builds and shows a rating dialog whose title comes from two string resources. Its listener
 * decides which ratings count as positive and routes the feedback and rate choices to the
 * library's matching actions.
 */
package dk.pellatix.apps.WallpaperSaverFree.view.list;

import android.app.Activity;
import android.content.DialogInterface;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.meltatec.rating.dialog.RateDialog;
import dk.meltatec.rating.dialog.RateDialogCustomization;
import dk.meltatec.rating.dialog.RateDialogListener;
import dk.meltatec.rating.dialog.actions.RateActions;
import dk.meltatec.rating.dialog.feedback.FeedbackEmail;

public class RateDialogHelper {
    public static void showRateDialog(final Activity activity) {
        String starting = activity.getString(R.string.rate_title_start);
        String ending = activity.getString(R.string.rate_title_end);
        RateDialogCustomization customization = new RateDialogCustomization(starting, ending);

        RateDialog rateDialog = new RateDialog(activity, customization, new RateDialogListener() {
            @Override
            public boolean isPositiveRating(int rating) {
                // Ratings above 50 count as positive: 60 does, while exactly 50 does not.
                return rating > 50;
            }

            @Override
            public void onSendFeedback() {
                // The recipient, subject and body all come from string resources.
                RateActions.sendFeedback(activity, new FeedbackEmail(activity.getString(R.string.author_email_address), activity.getString(R.string.rate_email_subject), activity.getString(R.string.rate_email_content)));
            }

            @Override
            public void onRate() {
                RateActions.rate(activity);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        rateDialog.show();
    }
}
