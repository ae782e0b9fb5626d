package com.vellavo.aaf.billing.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * What the billing service answered: the owned SKUs and the details of the queried ones.
 */
public class Inventory {
    private Map<String, Purchase> purchases = new HashMap<>();
    private Map<String, SkuDetails> skuDetails = new HashMap<>();

    Inventory() {
    }

    /** Null when the SKU is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasDetails(String sku) {
        return skuDetails.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(String sku, SkuDetails details) {
        skuDetails.put(sku, details);
    }
}
