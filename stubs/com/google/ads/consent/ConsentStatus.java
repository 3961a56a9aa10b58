// Stand-in for the Consent SDK (not on Maven Central) and its server: the user's choice.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
