/*
 * Stand-in for Google Maps' Marker: a pin on one map, kept until it is removed.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final Collection<Marker> map;
    private boolean infoWindowShown;

    /**
     * The constructor is public here; library markers come only from GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        position = options.position;
        icon = options.icon;
        title = options.title;
        this.map = map;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        map.remove(this);
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
