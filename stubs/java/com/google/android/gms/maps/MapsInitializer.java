// Stand-in for Google Maps' MapsInitializer (play-services-maps needs Play services on the
// device): the MapView stand-in needs no set-up, so there is nothing to initialize.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
