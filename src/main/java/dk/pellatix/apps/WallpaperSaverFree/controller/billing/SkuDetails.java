package dk.pellatix.apps.WallpaperSaverFree.controller.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the store describes them in JSON.
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        sku = object.getString("productId");
        price = object.getString("price");
    }

    String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
