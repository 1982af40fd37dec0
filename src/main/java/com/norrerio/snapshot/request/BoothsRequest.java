/*
 * Fetches booths with a GET to the Booths endpoint, sending latitude, longitude and radius as
 * query parameters. The list parsed by Booth.getBoothsFromJson goes to the callback. The
 * two-argument constructor sends "0" for all three values.
 */
package com.norrerio.snapshot.request;

import android.content.Context;

import com.norrerio.snapshot.model.Booth;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

public class BoothsRequest extends AbstractRequest {

    public interface Callback {
        void onBoothsLoaded(List<Booth> booths);
    }

    private Callback callback;
    private String lat = "0";
    private String lng = "0";
    private String radius = "0";

    public BoothsRequest(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    public BoothsRequest(Context context, String lat, String lng, String radius, Callback callback) {
        super(context);
        this.callback = callback;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
    }

    @Override
    protected String getTAG() {
        return "Booths";
    }

    @Override
    protected String getType() {
        return GET;
    }

    @Override
    protected String getUrl() {
        return BASE_URL + '/' + BOOTHS;
    }

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("radius", radius);
        return params;
    }

    /**
     * Only a JSON object reply reaches the callback. Failures never call it, so the caller gets no
     * signal beyond the base class's logging and progress handling.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        callback.onBoothsLoaded(Booth.getBoothsFromJson(response));
    }
}
