/* Stand-in for Google sign-in of Play services, a host app these machines lack: the sign-in screen's result is handed back as it came. */
package com.google.android.gms.common;

public class ConnectionResult {
}
