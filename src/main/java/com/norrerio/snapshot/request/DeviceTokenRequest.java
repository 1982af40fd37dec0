/*
 * Registers the device's push token by POSTing it to DeviceToken marked as an Android token. Any
 * success reply, whether it parses as a string, object or array, records in preferences that the
 * token was sent.
 */
package com.norrerio.snapshot.request;

import android.content.Context;

import com.norrerio.snapshot.utils.PrefsUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceTokenRequest extends AbstractRequest {

    private String deviceToken;

    public DeviceTokenRequest(Context context, String deviceToken) {
        super(context);
        this.deviceToken = deviceToken;
    }

    @Override
    protected String getTAG() {
        return "DeviceToken";
    }

    @Override
    protected String getType() {
        return POST;
    }

    @Override
    protected String getUrl() {
        return BASE_URL + '/' + DEVICETOKEN;
    }

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("DeviceToken", deviceToken);
        params.put("Type", "Android");
        return params;
    }

    /**
     * These overrides skip super, so successful replies are not logged; failures still go through
     * the base class.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        PrefsUtils.setGCMRegisterIdSent();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        PrefsUtils.setGCMRegisterIdSent();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        PrefsUtils.setGCMRegisterIdSent();
    }
}
