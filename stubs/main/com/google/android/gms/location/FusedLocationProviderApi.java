/*
 * Stand-in for Google Play services' fused location provider. It hands on to Android's
 * LocationManager: the newest fix of its enabled providers, and updates from them. In mock mode
 * the mock location is the last location. Without a location permission its calls throw.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    private boolean mockMode;
    private Location mockLocation;

    public Location getLastLocation(GoogleApiClient client) {
        checkPermission(client);
        if (mockMode) return mockLocation;
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        checkPermission(client);
        final LocationManager manager = locationManager(client);
        final int[] left = {request.getNumUpdates()};
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (left[0] <= 0) return;
                if (--left[0] == 0) manager.removeUpdates(this);
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : manager.getProviders(true)) {
            // Only the request's interval and update count are honoured here, while its priority
            // and fastest interval are ignored, unlike the fused provider, which applies them.
            manager.requestLocationUpdates(provider, request.getInterval(), 0, forward, Looper.getMainLooper());
        }
    }

    public void setMockMode(GoogleApiClient client, boolean isMockMode) {
        // Nothing is returned, unlike Play services' setMockMode, which gives a PendingResult with
        // the call's status.
        mockMode = isMockMode;
    }

    public void setMockLocation(GoogleApiClient client, Location location) {
        if (mockMode) mockLocation = location;
    }

    /** Location calls need a location permission, as Play services' do. */
    private static void checkPermission(GoogleApiClient client) {
        Context context = client.getContext();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission");
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
