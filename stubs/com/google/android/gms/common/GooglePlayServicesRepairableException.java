// Stand-in for Play services' advertising id (on Maven Central only as an AAR whose service needs Play services): Play services to repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
