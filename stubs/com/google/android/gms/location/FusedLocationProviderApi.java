// Stand-in for Google Play services' fused location provider (com.google.android.gms:play-services-location),
// fed by the device's android.location.LocationManager: the last known location (GPS, else network, else any
// provider) is delivered on the main looper, then the provider's updates are forwarded until removed.
// As in Play services, the client must be connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Feeds each listener from one LocationManager provider (GPS if listed, else network, else the
 * first listed) instead of fusing sources as Play services does; only the request's interval is
 * passed on, with a minimum distance of 0, and its priority and fastest interval are not used.
 */
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> registrations = new HashMap<>();

    FusedLocationProviderApi() { }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        final LocationManager locationManager = getLocationManager(client);
        removeLocationUpdates(client, listener);

        String provider = null;
        for (String candidate : new String[]{ LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (locationManager.getAllProviders().contains(candidate)) {
                provider = candidate;
                break;
            }
        }
        if (provider == null && !locationManager.getAllProviders().isEmpty()) {
            provider = locationManager.getAllProviders().get(0);
        }

        final Location last = getLastKnownLocation(locationManager);
        final android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) { }

            @Override
            public void onProviderEnabled(String provider) { }

            @Override
            public void onProviderDisabled(String provider) { }
        };
        registrations.put(listener, forwarder);

        if (last != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Only while the request is still active.
                    if (registrations.get(listener) == forwarder) {
                        listener.onLocationChanged(last);
                    }
                }
            });
        }
        if (provider != null) {
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0, forwarder, Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = registrations.remove(listener);
        if (forwarder != null) {
            getLocationManager(client).removeUpdates(forwarder);
        }
    }

    private static Location getLastKnownLocation(LocationManager locationManager) {
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            for (String provider : locationManager.getAllProviders()) {
                location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    break;
                }
            }
        }
        return location;
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
