// Stand-in for Google Maps' GoogleMap (play-services-maps needs Play services on the device): the
// map of a MapView stand-in; moving the camera changes the position that the view shows.
package com.google.android.gms.maps;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;

    GoogleMap(MapView view) {
        this.view = view;
    }

    /** The text map has one look for every type. */
    public void setMapType(int type) {
    }

    /** The text map draws no my-location layer. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        view.showCamera(update);
    }
}
