// Stand-in for the Play Billing library (not on Maven Central) and the Play Store behind it: the consume's listener.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
