package dk.meltatec.rating.dialog.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import dk.meltatec.appoverview.PlayStoreLinks;
import dk.meltatec.rating.dialog.feedback.FeedbackEmail;

public class RateActions {
    /**
     * Opens the app's own store page.
     */
    public static void rate(Activity activity) {
        PlayStoreLinks.openAppInMarket(activity, activity.getPackageName(), "rate_dialog");
    }

    /**
     * Opens an email to the feedback address with its subject and content.
     */
    public static void sendFeedback(Activity activity, FeedbackEmail email) {
        String mailto = "mailto:" + email.getAddress() + "?subject=" + Uri.encode(email.getSubject())
                + "&body=" + Uri.encode(email.getContent());
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto)));
    }
}
