package com.norrerio.snapshot.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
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
            final String token = InstanceID.getInstance(this).getToken(SENDER_ID, SCOPE);
            PrefsUtils.saveGCMRegisterId(token);
            if (PrefsUtils.isLogged()) {
                // The answer comes to the thread that makes the request, and this worker's one ends
                // with the service, so the main thread makes it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        new DeviceTokenRequest(getApplicationContext(), token).execute();
                    }
                });
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to get the token", e);
        }
    }
}
