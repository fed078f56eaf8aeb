/*
 * Stand-in for Google Maps' UiSettings: which map controls show.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    /** The stand-in draws no controls. */
    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
