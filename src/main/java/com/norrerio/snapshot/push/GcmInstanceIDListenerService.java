/*
 * Hands an instance ID token refresh to SaveTokenService by starting it as a service, and does no
 * work itself.
 */
package com.norrerio.snapshot.push;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, SaveTokenService.class);
        startService(intent);
    }
}
