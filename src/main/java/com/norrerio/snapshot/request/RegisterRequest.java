/*
 * Sends a POST with a single email form field to the register endpoint under BASE_URL. On a
 * successful JSON reply the base class handles it first, and then the caller is told through
 * Callback.onRegistered.
 */
package com.norrerio.snapshot.request;

import android.content.Context;

import com.norrerio.snapshot.request.helper.Tags;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class RegisterRequest extends AbstractRequest
{
    private String email;
    private Callback callback;

    public RegisterRequest(Context context, String email, Callback callback)
    {
        super(context);
        this.email = email;
        this.callback = callback;
    }

    @Override
    protected RequestParams getParams()
    {
        RequestParams params = new RequestParams();
        params.put(Tags.EMAIL, email);
        return params;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
        // The callback is reached only from onSuccess, so a failed request never calls
        // onRegistered.
        super.onSuccess(statusCode, headers, response);
        callback.onRegistered();
    }

    @Override
    public void onFinish()
    {
        super.onFinish();
    }

    @Override
    protected String getTAG()
    {
        return "Register";
    }

    @Override
    protected String getType()
    {
        return POST;
    }

    @Override
    protected String getUrl()
    {
        return BASE_URL + '/' + REGISTER;
    }

    /**
     * Returning true opts this request into the base class's offline notification.
     */
    @Override
    protected boolean isNeedNotifyWhenOffline()
    {
        return true;
    }

    /**
     * Implemented by the caller and invoked from each successful reply.
     */
    public interface Callback
    {
        void onRegistered();
    }
}
