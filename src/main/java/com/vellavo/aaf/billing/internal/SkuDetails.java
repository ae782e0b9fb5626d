/*
 * Holds a SKU's price string; only billing-package code creates one.
 */
package com.vellavo.aaf.billing.internal;

public class SkuDetails {
    private String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
