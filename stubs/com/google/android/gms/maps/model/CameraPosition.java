// Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.CameraPosition: the point the map is
// centred on and its zoom level.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
