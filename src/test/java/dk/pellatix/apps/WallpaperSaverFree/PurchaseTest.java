/*
 * Tests the in-app purchase flow from both entry points, the purchase dialog and the unlock
 * screen, and then calls BillingHelper directly for each way a purchase can end. Each UI test
 * clicks buy and runs the store's purchase screen through purchaseScreen, which hands the screen's
 * result back to the activity that started it. The tests then check the toast and the bought flag
 * in the default shared preferences. The @After hook sets InAppBillingService back to supported
 * billing and a cancelled purchase, so a test that changes the store's answers does not affect the
 * next one.
 */
package dk.pellatix.apps.WallpaperSaverFree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;

import dk.pellatix.apps.WallpaperSaverFree.controller.billing.BillingHelper;
import dk.pellatix.apps.WallpaperSaverFree.controller.billing.BillingResult;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.AUnlockableFeatures;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PurchaseTest extends AppTest {

    @After
    public void storeAnswersUnpaid() {
        // Runs after every test, so the store answers set by one test are reset before the next
        // test starts.
        InAppBillingService.answerBillingSupportedWith(InAppBillingService.RESULT_OK);
        InAppBillingService.answerPurchasesWith(InAppBillingService.RESULT_USER_CANCELED, null, null);
    }

    private boolean bought() {
        // The flag defaults to false, so a missing preference counts as not bought.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.iab_bought_unlockable_features_key), false);
    }

    /** Runs the store's purchase screen that the activity started, and hands its result back. */
    private void purchaseScreen(Activity activity) {
        // Takes the newest activity started for a result off the queue, so each call handles one
        // purchase launch, and a second call needs a second launch.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PurchaseActivity.class.getName(), started.intent.getComponent().getClassName());
        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, started.intent).setup().get();
        // Passes the store screen's result code and intent back, as the platform would when that
        // screen finishes, so the activity's own result handling runs.
        shadowOf(activity).receiveResult(started.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    @Test
    public void purchaseDialogShowsThePriceAndEndsUnpaid() {
        // The showIABDialog extra makes MainActivity open the purchase dialog as soon as it is set
        // up, with no tap needed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("showIABDialog", true)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("$1.99", ((TextView) dialog.findViewById(R.id.pricing_text)).getText().toString());

        dialog.findViewById(R.id.iab_button_buy).performClick();
        purchaseScreen(main);
        // The store's answer is not a success, so the toast appears and the bought flag stays
        // false.
        assertEquals("Could not complete the purchase, please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(bought());

        // The close button must dismiss the dialog even after a purchase attempt has failed.
        dialog.findViewById(R.id.rate_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unlockScreenBuysUnpaid() {
        AUnlockableFeatures screen = Robolectric.buildActivity(AUnlockableFeatures.class).setup().get();
        // buyClick gets a null view, which shows that the view argument is not needed to start the
        // purchase.
        screen.buyClick(null);
        purchaseScreen(screen);
        assertFalse(bought());
    }

    @Test
    public void billingHelperBranches() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The store's answer later in this test is not signed with this key, so that purchase
        // fails verification.
        BillingHelper helper = new BillingHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Every result passed to these callbacks is collected in order, and the checks below read
        // them by index: 0 setup, 1 cancelled, 2 store failure, 3 verification failure.
        List<BillingResult> results = new ArrayList<>();

        // When the billing-supported check answers with code 3, setup passes a failed result to
        // its listener.
        InAppBillingService.answerBillingSupportedWith(3);
        helper.startSetup(results::add);
        assertTrue(results.get(0).isFailure());

        // cancelled
        helper.launchPurchaseFlow(activity, "unlockable_features", 10001, (result, purchase) -> results.add(result), "");
        // Saves the first buy intent so that the store screen can be run with it later; the
        // launches after this one are never taken off the queue.
        Intent buy = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A matching request code makes handleActivityResult return true; a cancelled result
        // becomes HELPER_USER_CANCELLED.
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_CANCELED, new Intent()));
        // Reads the number after "response: " in the result's text, so "... response: 7 ..."
        // becomes "7", and compares it with the helper's constant.
        assertEquals(BillingHelper.HELPER_USER_CANCELLED + "", results.get(1).toString().replaceAll(".*response: (-?\\d+).*", "$1"));

        // failed response from the store
        helper.launchPurchaseFlow(activity, "unlockable_features", 10001, (result, purchase) -> results.add(result), "");
        // A nonzero RESPONSE_CODE in an OK result still counts as a failure.
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6)));
        assertTrue(results.get(2).isFailure());

        // paid, but not signed with the app's key
        InAppBillingService.answerPurchasesWith(InAppBillingService.RESULT_OK, "{\"productId\":\"unlockable_features\"}", "c2lnbmF0dXJl");
        helper.launchPurchaseFlow(activity, "unlockable_features", 10001, (result, purchase) -> {
            results.add(result);
            assertNull(purchase);
        }, "");
        // The store screen runs with the saved buy intent and answers with the purchase data and
        // signature set above.
        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, buy).setup().get();
        assertTrue(helper.handleActivityResult(10001, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent()));
        // The store answered OK, but the signature does not match the helper's key, so the result
        // is HELPER_VERIFICATION_FAILED and the listener gets a null purchase.
        assertEquals(BillingHelper.HELPER_VERIFICATION_FAILED + "", results.get(3).toString().replaceAll(".*response: (-?\\d+).*", "$1"));

        // signed with the helper's own key it counts; a signature of other data does not
        java.security.KeyPair keys = java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // A fresh RSA pair gives a helper whose public key matches a signature made here with the
        // private key. Base64 flag 0 is the default encoding.
        BillingHelper signedHelper = new BillingHelper(activity, android.util.Base64.encodeToString(keys.getPublic().getEncoded(), 0));
        String data = "{\"productId\":\"unlockable_features\"}";
        java.security.Signature signer = java.security.Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        String signature = android.util.Base64.encodeToString(signer.sign(), 0);
        List<String> skus = new ArrayList<>();
        // This listener records only the purchase's SKU, or null, in skus and never adds to
        // results, so results.size stays at 4.
        signedHelper.launchPurchaseFlow(activity, "unlockable_features", 10001, (result, purchase) -> skus.add(purchase == null ? null : purchase.getSku()), "");
        signedHelper.handleActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
        signedHelper.launchPurchaseFlow(activity, "unlockable_features", 10001, (result, purchase) -> skus.add(purchase == null ? null : purchase.getSku()), "");
        signedHelper.handleActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data.replace("unlockable", "other")).putExtra("INAPP_DATA_SIGNATURE", signature));
        assertEquals(Arrays.asList("unlockable_features", null), skus);

        // another request code is not the helper's
        assertFalse(helper.handleActivityResult(12345, Activity.RESULT_OK, new Intent()));
        // The unknown request code returns false and adds no result, so only the four results
        // counted above are present.
        assertEquals(4, results.size());
    }
}
