// Stand-in for Google Play services' com.google.android.gms.location.LocationListener: receives the fixes that
// LocationServices.FusedLocationApi hands on from Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
