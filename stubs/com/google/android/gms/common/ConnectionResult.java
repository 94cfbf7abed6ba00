/*
 * Stand-in for Google Play services' connection result (com.google.android.gms.common), not
 * served: a type OneSignal's location code links against.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
