// Stand-in for the Mobile Ads SDK (not on Maven Central) and the ad server behind it: the SDK's start.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        Log.i("Ads", "initialized for " + applicationCode);
    }
}
