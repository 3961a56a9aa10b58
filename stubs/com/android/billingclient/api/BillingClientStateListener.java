// Stand-in for the Play Billing library (not on Maven Central) and the Play Store behind it: the connection's listener.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
