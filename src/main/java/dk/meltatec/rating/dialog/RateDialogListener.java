package dk.meltatec.rating.dialog;

import android.content.DialogInterface;

/**
 * Decides what a rating from 0 to 100 leads to.
 */
public interface RateDialogListener {
    boolean isPositiveRating(int rating);

    void onSendFeedback();

    void onRate();

    void onDismiss(DialogInterface dialog);
}
