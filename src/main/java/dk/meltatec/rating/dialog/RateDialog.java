package dk.meltatec.rating.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

/**
 * Asks for a rating of one to five stars, given to the listener on a 0 to 100 scale. A positive
 * rating goes to onRate, any other to onSendFeedback.
 */
public class RateDialog {
    private static final int STARS = 5;

    private final Activity activity;
    private final RateDialogCustomization customization;
    private final RateDialogListener listener;

    public RateDialog(Activity activity, RateDialogCustomization customization, RateDialogListener listener) {
        this.activity = activity;
        this.customization = customization;
        this.listener = listener;
    }

    public void show() {
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(STARS);
        ratingBar.setStepSize(1);
        // A RatingBar wider than its stars draws more of them, so it keeps its own width.
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(ratingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        new AlertDialog.Builder(activity)
                .setTitle(customization.getTitle())
                .setView(frame)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int rating = Math.round(ratingBar.getRating() * 100 / STARS);
                        if (listener.isPositiveRating(rating)) {
                            listener.onRate();
                        } else {
                            listener.onSendFeedback();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onDismiss(dialog);
                    }
                })
                .show();
    }
}
