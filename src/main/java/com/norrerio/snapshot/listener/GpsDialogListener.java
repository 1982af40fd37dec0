/*
 * Two callbacks: one for enabling location access, one for cancelling.
 */
package com.norrerio.snapshot.listener;

public interface GpsDialogListener {
    void onEnableLocationAccessClicked();
    void onCancelClicked();
}
