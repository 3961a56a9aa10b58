// Stand-in for the Mobile Ads SDK (not on Maven Central) and the ad server behind it: the AdMob network, whose extras a request carries.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
