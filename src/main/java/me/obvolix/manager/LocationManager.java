/*
 * Supplies the location request the app uses and checks whether any location provider is switched
 * on, using the platform LocationManager it is given.
 */
package me.obvolix.manager;

import android.content.Context;

import com.google.android.gms.location.LocationRequest;

public class LocationManager {
	private final Context context;
	private final android.location.LocationManager locationManager;

	private static final int REQUEST_LOCATION_CHANGED = 8142;
	private static final long LOCATION_TIMEOUT = 15 * 60 * 1000;

	private static final int UPDATE_INTERVAL_MS = 3 * 60 * 1000; // Update every N ms
	private static final int FASTEST_UPDATE_INTERVAL_MS = 1 * 60 * 1000; // Don't update more often than N ms
	private static final int SMALLEST_DISPLACEMENT_M = 100; // Minimum displacement in meters to get an update

	public LocationManager(Context context, android.location.LocationManager locationManager) {
		this.context = context;
		this.locationManager = locationManager;
	}

	/**
	 * Asks for a single high-accuracy fix as soon as possible: interval 0 with one update, after
	 * which the request ends.
	 */
	public LocationRequest getLocationRequest () {
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setInterval(0);
		locationRequest.setNumUpdates(1);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		return locationRequest;
	}

	public boolean isLocationEnabled() {
		boolean enabled = false;
		try {
			// True if either provider is on, so with GPS off but network location on this returns
			// true. Either exception from the provider check leaves the result false.
			enabled = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
					|| locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		} catch (IllegalArgumentException e) { } catch (SecurityException se) { }

		return enabled;
	}
}
