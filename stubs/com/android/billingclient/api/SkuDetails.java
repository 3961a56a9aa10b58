// Stand-in for the Play Billing library (not on Maven Central) and the Play Store behind it: the details of a sku on sale.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
