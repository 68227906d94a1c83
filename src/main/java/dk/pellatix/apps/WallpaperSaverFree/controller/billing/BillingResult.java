package dk.pellatix.apps.WallpaperSaverFree.controller.billing;

/**
 * The outcome of a billing operation: the store's response code, or one of BillingHelper's own
 * negative codes, with a message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "BillingResult: " + message;
    }
}
