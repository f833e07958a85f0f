// Stand-in for Google Play services' com.google.android.gms.location.LocationServices (the fused location provider
// needs the Play services app). API connects by finding Android's own LocationManager; FusedLocationApi hands on to
// it: requestLocationUpdates first passes on the newest last known fix of the providers it uses, then registers for
// their updates on the main looper, and every fix that LocationManager reports reaches the LocationListener until
// the client disconnects.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LocationServices in this stub has no fused provider: FusedLocationApi registers directly with
 * Android's LocationManager for each enabled provider it picks, and API fails to connect only when
 * no LocationManager can be found.
 */
public final class LocationServices {

    public interface FusedLocationProviderApi {
        /**
         * Returns nothing here, unlike Play services, whose requestLocationUpdates returns a
         * PendingResult of Status.
         */
        void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
    }

    private static final Map<GoogleApiClient, List<android.location.LocationListener>> sRegistered =
            new HashMap<GoogleApiClient, List<android.location.LocationListener>>();

    public static final Api API = new Api() {
        @Override
        protected ConnectionResult connect(GoogleApiClient client) {
            if (locationManager(client) == null) {
                return new ConnectionResult(ConnectionResult.SERVICE_MISSING, null);
            }
            sRegistered.put(client, new ArrayList<android.location.LocationListener>());
            return null;
        }

        @Override
        protected void disconnect(GoogleApiClient client) {
            List<android.location.LocationListener> listeners = sRegistered.remove(client);
            if (listeners != null) {
                LocationManager manager = locationManager(client);
                for (android.location.LocationListener listener : listeners) {
                    manager.removeUpdates(listener);
                }
                listeners.clear();
            }
        }
    };

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            LocationManager manager = locationManager(client);
            List<String> providers = new ArrayList<String>();
            // The passive provider is always skipped and the GPS provider is used only at
            // PRIORITY_HIGH_ACCURACY, whereas Play services fuses its sources itself.
            for (String provider : manager.getProviders(true)) {
                if (provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                    continue;
                }
                if (provider.equals(LocationManager.GPS_PROVIDER)
                        && request.mPriority != LocationRequest.PRIORITY_HIGH_ACCURACY) {
                    continue;
                }
                providers.add(provider);
            }

            final List<android.location.LocationListener> registered = sRegistered.get(client);
            final android.location.LocationListener bridge = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, request.mInterval, 0, bridge, Looper.getMainLooper());
            }
            registered.add(bridge);

            Location newest = null;
            for (String provider : providers) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
            if (newest != null) {
                final Location first = newest;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Not once the client has disconnected.
                        if (registered.contains(bridge)) {
                            listener.onLocationChanged(first);
                        }
                    }
                });
            }
        }
    };

    private LocationServices() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
