/*
 * Stand-in for Google Play services' GoogleApiClient. Connecting succeeds when one of the device's
 * enabled location providers has a location, and fails on a device without any; either outcome
 * reaches the main thread a moment later, as the real client reports it.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final long CONNECT_MS = 300;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void connect() {
        if (connected || connecting) return;
        connecting = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!connecting) return;
                connecting = false;
                // Success here depends only on a last known device location, unlike Play services,
                // whose connection does not depend on one; a failure passes an empty
                // ConnectionResult with no error code.
                if (hasLocation()) {
                    connected = true;
                    for (ConnectionCallbacks callback : callbacks) callback.onConnected(null);
                } else {
                    ConnectionResult result = new ConnectionResult();
                    for (OnConnectionFailedListener listener : failedListeners) listener.onConnectionFailed(result);
                }
            }
        }, CONNECT_MS);
    }

    public void disconnect() {
        connected = false;
        connecting = false;
    }

    private boolean hasLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            if (manager.getLastKnownLocation(provider) != null) return true;
        }
        return false;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            // The Api is ignored, unlike Play services, where addApi registers the service that
            // the client will connect to.
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
