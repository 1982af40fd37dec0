/*
 * Deletes this app's instance ID on the IntentService worker thread, then clears the stored GCM
 * registration ID. Any exception is only logged, and if the deletion throws, the stored ID is
 * kept.
 */
package com.norrerio.snapshot.push;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.norrerio.snapshot.utils.PrefsUtils;

public class UnregisterTokenService extends IntentService {

    private static final String TAG = "RegIntentService";

    public UnregisterTokenService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            instanceID.deleteInstanceID();
            PrefsUtils.clearGCMRegisterId();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token unregister", e);
        }

    }

}
