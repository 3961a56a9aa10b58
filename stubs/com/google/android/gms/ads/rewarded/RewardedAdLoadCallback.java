// Stand-in for the Mobile Ads SDK (not on Maven Central) and the ad server behind it: a rewarded ad's load callback.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
