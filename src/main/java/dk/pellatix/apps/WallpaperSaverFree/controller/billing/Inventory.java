package dk.pellatix.apps.WallpaperSaverFree.controller.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The item details the store gave, by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    /**
     * Returns null for an item the store did not describe.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
