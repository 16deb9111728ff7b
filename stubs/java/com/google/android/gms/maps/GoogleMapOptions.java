// Stand-in for Google Maps' GoogleMapOptions (play-services-maps needs Play services on the
// device): the options that the app builds, kept as given.
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    private boolean liteMode;

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }
}
