/* Stand-in for fused location of Play services, a host app these machines lack: it hands on to android.location.LocationManager. */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
