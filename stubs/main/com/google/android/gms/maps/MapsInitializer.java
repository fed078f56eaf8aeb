/*
 * Stand-in for Google Maps' MapsInitializer: nothing to set up.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        // This always reports success, unlike the library's status code.
        return 0;
    }
}
