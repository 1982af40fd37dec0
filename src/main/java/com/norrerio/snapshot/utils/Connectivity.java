/*
 * Reports whether an active network exists and is connected, using SnapshotApp's context so that
 * callers need none.
 */
package com.norrerio.snapshot.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norrerio.snapshot.app.SnapshotApp;

public class Connectivity
{
    public static boolean isConnected()
    {
        ConnectivityManager manager = (ConnectivityManager) SnapshotApp.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
