// Stand-in for the Google Maps Android API's com.google.android.gms.maps.GoogleMapOptions: which controls and
// gestures a map made by MapFragment.newInstance offers. The stand-in map draws nothing and takes no touches, so
// these are only kept.
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    boolean mCompassEnabled = true;
    boolean mRotateGesturesEnabled = true;
    boolean mScrollGesturesEnabled = true;
    boolean mTiltGesturesEnabled = true;
    boolean mZoomControlsEnabled = true;
    boolean mZoomGesturesEnabled = true;

    public GoogleMapOptions compassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
        return this;
    }
}
