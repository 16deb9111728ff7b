// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps needs Play services on the
// device): told by the MapView stand-in when its map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
