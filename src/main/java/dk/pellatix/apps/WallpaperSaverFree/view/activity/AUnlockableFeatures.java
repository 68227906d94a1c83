/*
 * Shows the unlockable-features screen and runs an in-app purchase through BillingHelper. onCreate
 * builds the helper and starts its asynchronous setup, and a successful setup is followed by an
 * inventory query. A click handler, buyClick, starts the purchase flow. Its result comes back
 * through onActivityResult, which gives the helper the first chance to handle it, and
 * purchaseListener then receives the purchase. On a successful purchase of the SKU,
 * purchaseListener saves a true flag in the default shared preferences. onDestroy disposes of the
 * helper.
 */
package dk.pellatix.apps.WallpaperSaverFree.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.ActionBarFactory;
import dk.pellatix.apps.WallpaperSaverFree.controller.billing.BillingHelper;
import dk.pellatix.apps.WallpaperSaverFree.controller.billing.BillingResult;
import dk.pellatix.apps.WallpaperSaverFree.controller.billing.Inventory;
import dk.pellatix.apps.WallpaperSaverFree.controller.billing.Purchase;

public class AUnlockableFeatures extends Activity {
    /**
     * Created in onCreate, and disposed of and set to null in onDestroy. buyClick and
     * onActivityResult use it without a null check.
     */
    private BillingHelper iabHelper;
    /**
     * Set in onCreate and written by purchaseListener when a purchase succeeds.
     */
    private SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("IABActivity", "On create called");

        setContentView(R.layout.iab_layout);
        ActionBarFactory.createTintManager(this);
        getActionBar().setTitle(getString(R.string.actionbar_unlockables_title));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // Create the helper, passing it our context and the public key
        iabHelper = new BillingHelper(this, base64EncodedPublicKey);

        // Start setup; the listener is called once setup completes.
        BillingHelper.OnIabSetupFinishedListener mGotInventoryListener = new BillingHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                // The early return means the inventory query below runs only after setup reports
                // success.
                if(!result.isSuccess()) {
                    Log.d("IABActivity", "In-app Billing setup failed: " + result);
                    return;
                } else {
                    Log.d("IABActivity", "In-app Billing is set up OK");
                }
                BillingHelper.InventoryListener mGotInventoryListener = new BillingHelper.InventoryListener() {
                    @Override
                    public void onInventoryLoaded(BillingResult result, Inventory inventory) {

                    }
                };
                iabHelper.queryInventory(mGotInventoryListener);
            }
        };
        // Setup finishes asynchronously, and the listener above runs when it completes.
        iabHelper.startSetup(mGotInventoryListener);
    }

    /**
     * This is a field initializer, so it exists before onCreate runs, but it reads preferences,
     * which is assigned only in onCreate.
     */
    BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            if (result.isFailure()) {
            } else if (purchase.getSku().equals("android.test.purchased")) {
                getActionBar().setTitle("You just bought my love");
                // The flag goes under the key from R.string.iab_bought_unlockable_features_key,
                // and commit writes it synchronously on the calling thread.
                preferences.edit().putBoolean(getString(R.string.iab_bought_unlockable_features_key), true).commit();
            }
        }
    };
    public void buyClick(View view) {
        // The request code 10001 identifies this flow's result when it comes back through
        // onActivityResult. The last argument is a fixed payload string.
        iabHelper.launchPurchaseFlow(this, "android.test.purchased", 10001, purchaseListener, "mypurchasetoken");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null after dispose makes a repeated call skip dispose.
        if (iabHelper != null) iabHelper.dispose();
        iabHelper = null;
    }
}
