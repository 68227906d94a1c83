/*
 * Offers the in-app purchase of one item whose SKU comes from the ITEM_SKU string resource.
 * onCreate inflates the layout and wires up the header, price and buttons. updatePrice can run
 * before or after onCreate: the price goes straight into the view when it exists, and otherwise
 * into priceText for onCreate to show. Tapping buy starts the billing helper's purchase flow, and
 * a success for this SKU stores an unlock flag in the default shared preferences and closes the
 * dialog.
 */
package dk.pellatix.apps.WallpaperSaverFree.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.billing.BillingHelper;
import dk.pellatix.apps.WallpaperSaverFree.controller.billing.BillingResult;
import dk.pellatix.apps.WallpaperSaverFree.controller.billing.Inventory;
import dk.pellatix.apps.WallpaperSaverFree.controller.billing.Purchase;
import dk.pellatix.apps.WallpaperSaverFree.controller.billing.SkuDetails;
import dk.pellatix.apps.WallpaperSaverFree.view.custom.FontSpan;

public class PurchaseDialog extends Dialog {

    /**
     * Serves as the Context for toasts, preferences, assets and strings, and is passed to
     * launchPurchaseFlow as the activity that hosts the flow.
     */
    public Activity activity;
    private final String sku;
    private BillingHelper billingHelper;

    private TextView headerView;
    private TextView priceView;

    public PurchaseDialog(Activity activity, BillingHelper billingHelper) {
        super(activity);
        sku = activity.getString(R.string.ITEM_SKU);
        this.activity = activity;
        this.billingHelper = billingHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features can only be requested
        // before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.iab_dialog);

        headerView = (TextView) findViewById(R.id.rate_text_header);
        priceView = (TextView) findViewById(R.id.pricing_text);
        // priceText stays empty unless updatePrice ran earlier and stored a price while priceView
        // was still null.
        priceView.setText(priceText);

        // setupHeaderText sets priceView's typeface, so it relies on the view lookups above having
        // run first.
        setupHeaderText();
        setupBuyButton();
        setupCloseButton();
        Log.d("iab dialog", "Dialog on created");
    }

    private String priceText = "";

    public void updatePrice(Inventory inventory) {
        Log.d("iab dialog", "Helper initialized");
        // A null inventory leaves the shown price unchanged, and so does an inventory that has no
        // details for this SKU.
        if (inventory == null) return;

        SkuDetails skuDetails = inventory.getSkuDetails(sku);
        if (skuDetails != null) {
            Log.d("iab dialog", priceView + " : " + skuDetails);
            if (priceView != null) {
                priceView.setText("" + skuDetails.getPrice());
            } else {
                // The view is not created yet; onCreate picks the price up from here.
                priceText = skuDetails.getPrice();
            }
        }
    }
    private void setupBuyButton() {
        RelativeLayout buttonBuy = (RelativeLayout) findViewById(R.id.iab_button_buy);
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingHelper != null) {
                    // purchaseListener is a field initialised with the instance, so it already
                    // exists by the time the button can be tapped.
                    billingHelper.launchPurchaseFlow(activity, sku, 10001, purchaseListener, "mypurchasetoken");
                }
            }
        });
    }

    BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase)
        {
            // A failure only shows a toast and keeps the dialog open so the user can retry. A
            // success for a different SKU is ignored.
            if (result.isFailure()) {
                Toast.makeText(activity, "Could not complete the purchase, please try again.", Toast.LENGTH_LONG).show();
            }

            else if (purchase.getSku().equals(sku)) {
                rememberPurchase(purchase);
                dismiss();
            }
        }
    };

    /**
     * The Purchase argument is not read. Only a boolean is written under the unlock key, and
     * commit writes it synchronously.
     */
    public void rememberPurchase(Purchase p) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        sharedPref.edit().putBoolean(activity.getString(R.string.iab_bought_unlockable_features_key), true).commit();
    }

    private void setupCloseButton() {
        ImageView imageClose = (ImageView) findViewById(R.id.rate_close);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupHeaderText() {
        Typeface typefaceBold = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface typefaceLight = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        Typeface typefacePriceBigBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
        priceView.setTypeface(typefacePriceBigBold);

        String headerText = activity.getString(R.string.iab_dialog_header_first_part) + " ";
        String headerTextEnd = activity.getString(R.string.iab_dialog_header_second_part);

        // Example: header parts "A " and "B" give "A B". The light span covers 0..2, which is the
        // first part plus its trailing space, and the bold span covers 2..3.
        SpannableStringBuilder str = new SpannableStringBuilder(headerText + headerTextEnd);
        str.setSpan(new FontSpan("", typefaceLight), 0, headerText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        str.setSpan(new FontSpan("", typefaceBold), headerText.length(), (headerText + headerTextEnd).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        headerView.setText(str);

    }

}
