// Stand-in for the Play Billing library (not on Maven Central) and the Play Store behind it: the sku query's listener.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
