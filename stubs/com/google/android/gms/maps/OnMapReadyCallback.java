// Stand-in for the Google Maps Android API's com.google.android.gms.maps.OnMapReadyCallback: receives the GoogleMap
// of a MapFragment once the fragment's view exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
