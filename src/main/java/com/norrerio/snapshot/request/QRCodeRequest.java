/*
 * Fetches the user's QR code with a GET to QRCode and passes the string under Data in the JSON
 * reply to the callback.
 */
package com.norrerio.snapshot.request;

import android.content.Context;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeRequest extends AbstractRequest {

    public interface Callback {
        void onQRCodeLoaded(String qrCode);
    }

    private Callback mainCallback;

    public QRCodeRequest(Context context, Callback callback) {
        super(context);
        this.mainCallback = callback;
    }

    @Override
    protected String getTAG() {
        return "QRCode";
    }

    @Override
    protected String getType() {
        return GET;
    }

    @Override
    protected String getUrl() {
        return BASE_URL + '/' + QR_CODE;
    }

    /**
     * If Data is missing, the error is only printed and the callback is not called; failures never
     * reach the callback either.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            mainCallback.onQRCodeLoaded(response.getString("Data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
