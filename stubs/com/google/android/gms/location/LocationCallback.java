/* Stand-in for fused location of Play services, a host app these machines lack: it hands on to android.location.LocationManager. */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
