// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.Marker: a marker that
// GoogleMap.addMarker put on the map.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }
}
