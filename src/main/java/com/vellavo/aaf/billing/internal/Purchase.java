/*
 * Holds one owned SKU; only billing-package code creates one.
 */
package com.vellavo.aaf.billing.internal;

public class Purchase {
    private String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
