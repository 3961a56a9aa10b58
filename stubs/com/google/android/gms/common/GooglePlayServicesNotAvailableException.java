// Stand-in for Play services' advertising id (on Maven Central only as an AAR whose service needs Play services): Play services missing.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
