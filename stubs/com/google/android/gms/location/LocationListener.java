/*
 * Stand-in for Google Play services' location listener (com.google.android.gms.location), not
 * served: OneSignal's location code links against it. Nothing here delivers locations.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
