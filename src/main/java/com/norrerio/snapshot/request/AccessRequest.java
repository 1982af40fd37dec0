/*
 * Logs in with an access code and email by POSTing them to the Login endpoint, together with the
 * stored GCM registration ID as device token and an Android marker. A JSON object reply calls
 * onAcceptRegistration. A failure with a nonzero status calls onWrongResponse, after the base
 * class has handled logout and the progress views. A toast is shown if the call starts offline.
 */
package com.norrerio.snapshot.request;

import android.content.Context;
import android.util.Log;

import com.norrerio.snapshot.utils.PrefsUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessRequest extends AbstractRequest {

    public interface Callback {
        void onWrongResponse();
        void onAcceptRegistration();
    }

    private String accessCode;
    private String email;
    private Callback callback;

    public AccessRequest ( Context context, String accessCode, String email, Callback callback) {
        super(context);
        this.accessCode = accessCode;
        this.email = email;
        this.callback = callback;
    }

    @Override
    protected String getTAG() {
        return "Access";
    }

    @Override
    protected String getType() {
        return POST;
    }

    @Override
    protected String getUrl() {
        return BASE_URL + '/' + LOGIN;
    }

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put ("Code", accessCode);
        params.put ("Email", email);
        params.put ("isAndroid", "true");
        // The stored ID is read when the client builds the parameters during execute, so a token
        // saved after construction but before execute is still sent.
        params.put ("DeviceToken", PrefsUtils.getGCMRegisterId());
        Log.d(TAG, "access-registerId: " + PrefsUtils.getGCMRegisterId());

        return params;
    }

    @Override
    protected boolean isNeedNotifyWhenOffline() {
        return true;
    }

    /**
     * Only a JSON object reply counts as accepted; array or string success replies reach only the
     * base class, which just logs them.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        callback.onAcceptRegistration();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // For status 0 neither callback method runs, so the caller hears nothing from this
        // request.
        if (statusCode != 0) {
            // 0 - no internet
            callback.onWrongResponse();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        if (statusCode != 0) {
            // 0 - no internet
            callback.onWrongResponse();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
        super.onFailure(statusCode, headers, errorResponse, throwable);
        if (statusCode != 0) {
            // 0 - no internet
            callback.onWrongResponse();
        }
    }
}
