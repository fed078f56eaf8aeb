/*
 * Wraps a Google Play services GoogleApiClient for the fused location provider. init must run
 * before any other call except isConnected, which reports false while no client exists; the other
 * methods use the client directly. The caller then connects and waits for its own connection
 * callbacks. Only after that does it read the last location, request updates or drive mock mode,
 * all of which go through that client and declare SecurityException for the caller to handle.
 */
package me.obvolix.manager;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class LocationClientManager {
	private final Context context;
	private final android.location.LocationManager locationManager;

	private GoogleApiClient client;

	public LocationClientManager(Context context, android.location.LocationManager locationManager) {
		this.context = context;
		this.locationManager = locationManager;
	}

	public void init(GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
		client = new GoogleApiClient.Builder(context)
			.addApi(LocationServices.API)
			.addConnectionCallbacks(connectionCallbacks)
			.addOnConnectionFailedListener(onConnectionFailedListener)
			.build();
	}

	public boolean isConnected () {
		return client != null ? client.isConnected() : false;
	}

	public boolean isConnecting () {
		return client.isConnecting();
	}

	public void connect () {
		client.connect();
	}

	public void disconnect () {
		client.disconnect();
	}

	/**
	 * Null when the provider has no fix yet.
	 */
	@Nullable
	public Location getLastLocation() throws SecurityException {
		return LocationServices.FusedLocationApi.getLastLocation(client);
	}

	public void requestLocationUpdates(LocationRequest locationRequest, LocationListener locationListener) throws SecurityException {
		LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, locationListener);
	}

	/**
	 * Mock mode must be on before setMockLocation fixes take effect.
	 */
	public void setMockMode(boolean mockLocation) throws SecurityException {

		LocationServices.FusedLocationApi.setMockMode(client, mockLocation);

	}

	public void setMockLocation(@NonNull Location location) throws SecurityException {
		LocationServices.FusedLocationApi.setMockLocation(client, location);
	}


}
