package dk.pellatix.apps.WallpaperSaverFree.controller.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store's purchase data describes it in JSON.
 */
public class Purchase {
    private final String sku;

    public Purchase(String purchaseData) throws JSONException {
        sku = new JSONObject(purchaseData).getString("productId");
    }

    public String getSku() {
        return sku;
    }
}
