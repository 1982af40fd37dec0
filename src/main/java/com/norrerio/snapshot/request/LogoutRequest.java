/*
 * Ends the server session with a POST to Logoff that carries no parameters. A JSON object reply
 * calls onLogoutSuccess and any failure calls onLogoutError. A toast is shown if the call starts
 * offline.
 */
package com.norrerio.snapshot.request;

import android.content.Context;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogoutRequest extends AbstractRequest {

    public interface Callback {
        void onLogoutSuccess();
        void onLogoutError();
    }

    private Callback callback;

    public LogoutRequest(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected String getTAG() {
        return "Logout";
    }

    @Override
    protected String getType() {
        return POST;
    }

    @Override
    protected String getUrl() {
        return BASE_URL + '/' + LOGOUT;
    }

    @Override
    protected boolean isNeedNotifyWhenOffline() {
        return true;
    }

    /**
     * On a 401 or 403 the base class has already logged out locally before onLogoutError runs, so
     * the caller can get an error while the local session is already gone.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        callback.onLogoutError();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        callback.onLogoutError();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
        super.onFailure(statusCode, headers, errorResponse, throwable);
        callback.onLogoutError();
    }

    /**
     * A success body that is an array or a plain string is only logged by the base class and calls
     * neither callback method.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        callback.onLogoutSuccess();
    }
}
