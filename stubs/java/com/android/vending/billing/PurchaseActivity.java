/*
 * Finishes at once without showing anything, and the sku extra is never read.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the store's purchase screen: it comes back unpaid (the user cancelled), unless a
 * test has called InAppBillingService.answerPurchasesWith.
 */
public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int response = InAppBillingService.purchaseResponse;
        Intent data = new Intent().putExtra("RESPONSE_CODE", response);
        if (response == InAppBillingService.RESULT_OK) {
            data.putExtra("INAPP_PURCHASE_DATA", InAppBillingService.purchaseData);
            data.putExtra("INAPP_DATA_SIGNATURE", InAppBillingService.purchaseSignature);
        }
        setResult(response == InAppBillingService.RESULT_OK ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
