// Stand-in for Google Play services' LocationServices (play-services-location needs Play services
// on the device, which the Robolectric runs lack): hands out the location client stand-in.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
