// Stand-in for the Play Billing library (not on Maven Central) and the Play Store behind it: the billing flow's listener.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
