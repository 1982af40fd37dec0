package com.norrerio.snapshot.push;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.norrerio.snapshot.request.DeviceTokenRequest;
import com.norrerio.snapshot.utils.PrefsUtils;

/**
 * Gets this app's push token on the worker thread, stores it and, once the user is logged in,
 * sends it to the server. Before login the logins send the stored token themselves.
 */
public class SaveTokenService extends IntentService {

    private static final String TAG = "SaveTokenService";
    /**
     * The sender id of the project whose server sends the pushes.
     */
    private static final String SENDER_ID = "snapshot";
    private static final String SCOPE = "GCM";

    public SaveTokenService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, SCOPE);
            PrefsUtils.saveGCMRegisterId(token);
            if (PrefsUtils.isLogged()) {
                new DeviceTokenRequest(this, token).execute();
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to get the token", e);
        }
    }
}
