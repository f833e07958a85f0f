// Stand-in for the Google Maps Android API's com.google.android.gms.maps.CameraUpdate: a camera move, made by
// CameraUpdateFactory and applied by GoogleMap.moveCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final CameraPosition mPosition;

    CameraUpdate(LatLng target, float zoom) {
        mPosition = new CameraPosition(target, zoom);
    }
}
