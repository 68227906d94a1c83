/*
 * Static calls stand in for the bound service interface, api version and package name are ignored,
 * and answers stay in static fields until changed.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the store's billing service, which can't be had here. It says billing is
 * supported, gives item details from its own small catalogue, owns nothing, and its purchase
 * screen always comes back unpaid. Only a test's own calls (answerBillingSupportedWith,
 * answerPurchasesWith) make it answer otherwise.
 */
public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    /** productId, title, price. */
    private static final String[][] CATALOGUE = {
            {"unlockable_features", "Unlock all features", "$1.99"},
            {"android.test.purchased", "Test purchase", "$0.99"},
    };

    static int supportResponse = RESULT_OK;
    static int purchaseResponse = RESULT_USER_CANCELED;
    static String purchaseData;
    static String purchaseSignature;

    public static int isBillingSupported(int apiVersion, String packageName, String type) {
        return supportResponse;
    }

    /** RESPONSE_CODE, and DETAILS_LIST with one JSON record per known item of ITEM_ID_LIST. */
    public static Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            String[] item = find(sku);
            if (item != null) {
                try {
                    // Each record carries only these four fields, fewer than the store's.
                    details.add(new JSONObject().put("productId", item[0]).put("type", type)
                            .put("title", item[1]).put("price", item[2]).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /** RESPONSE_CODE, and BUY_INTENT: the purchase screen for the item. */
    public static Bundle getBuyIntent(Context context, int apiVersion, String packageName, String sku, String type,
                                      String developerPayload) {
        Bundle result = new Bundle();
        if (find(sku) == null) {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        } else {
            result.putInt("RESPONSE_CODE", RESULT_OK);
            // BUY_INTENT is a plain Intent to PurchaseActivity, where the store returns a
            // PendingIntent.
            result.putParcelable("BUY_INTENT", new Intent(context, PurchaseActivity.class).putExtra("sku", sku));
        }
        return result;
    }

    /** For tests only: what isBillingSupported answers from now on. */
    public static void answerBillingSupportedWith(int responseCode) {
        supportResponse = responseCode;
    }

    /** For tests only: what the purchase screen answers from now on. */
    public static void answerPurchasesWith(int responseCode, String data, String signature) {
        purchaseResponse = responseCode;
        purchaseData = data;
        purchaseSignature = signature;
    }

    private static String[] find(String sku) {
        for (String[] item : CATALOGUE) {
            if (item[0].equals(sku)) {
                return item;
            }
        }
        return null;
    }
}
