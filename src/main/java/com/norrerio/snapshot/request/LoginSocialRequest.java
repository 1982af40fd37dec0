/*
 * Logs in through a social provider by POSTing the provider's token and name to the Login
 * endpoint, together with the stored GCM registration ID and an Android marker. A JSON object
 * reply calls onLoggedViaSocial and any failure calls onErrorLoggedViaSocial. Both get the
 * provider name, so one callback can serve both providers. Unlike AccessRequest, failures with
 * status 0 are reported too, and no offline toast is shown.
 */
package com.norrerio.snapshot.request;

import android.content.Context;
import android.util.Log;

import com.norrerio.snapshot.utils.PrefsUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginSocialRequest extends AbstractRequest {

    /**
     * Values for the provider argument; the string is sent unchanged as the Provider parameter and
     * becomes part of the log tag.
     */
    public static final String Facebook = "Facebook";
    public static final String Google = "Google";

    public interface Callback {
        void onLoggedViaSocial(String provider);
        void onErrorLoggedViaSocial(String provider);
    }

    private Callback callback;
    private String token;
    private String provider;

    public LoginSocialRequest(Context context, String token, String provider, Callback callback) {
        super(context);
        this.token = token;
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    protected String getTAG() {
        // Example: provider Google gives the tag Social-Google, so log lines tell the two login
        // paths apart.
        return "Social-" + provider;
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
        params.put("SocialToken", token);
        params.put("Provider", provider);
        params.put("isAndroid", "true");
        // Read while the parameters are built during execute, so the ID stored at send time is
        // used.
        params.put("DeviceToken", PrefsUtils.getGCMRegisterId());
        Log.d(TAG, "loginSocial-registerId: " + PrefsUtils.getGCMRegisterId());
        return params;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        callback.onLoggedViaSocial(provider);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        callback.onErrorLoggedViaSocial(provider);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        callback.onErrorLoggedViaSocial(provider);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
        super.onFailure(statusCode, headers, errorResponse, throwable);
        callback.onErrorLoggedViaSocial(provider);
    }
}
