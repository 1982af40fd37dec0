/* Stand-in for Google Maps of Play services, a host app and renderer these machines lack: it draws nothing and keeps what the app puts on the map. */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
