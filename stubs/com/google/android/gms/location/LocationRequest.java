// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: how often and how precisely
// LocationServices.FusedLocationApi should ask Android's LocationManager for fixes.
package com.google.android.gms.location;

public final class LocationRequest {

    /** Fixes from every enabled provider, satellite positioning included. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // Unless set: balanced power accuracy (no satellite positioning), one fix an hour.
    int mPriority = 102;
    long mInterval = 60 * 60 * 1000;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }
}
