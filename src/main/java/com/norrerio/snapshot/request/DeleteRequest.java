/*
 * Deletes one or more images with a single DELETE to Images/ followed by the IDs joined with
 * commas. The server answers with one entry per item. Only entries whose State is "200" are
 * collected, and that set of IDs goes to the callback, so IDs the server refused are absent.
 */
package com.norrerio.snapshot.request;

import android.content.Context;
import android.util.Log;

import cz.msebera.android.httpclient.Header;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteRequest extends AbstractRequest {

    public interface Callback {
        void onImagesDeletedOnServer(Set<Long> deletedIdsOnServer);
    }

    private Callback callback;

    private Set<Long> idsForDelete;

    public DeleteRequest(Context context, Set<Long> idsForDelete, Callback callback) {
        super(context);
        this.callback = callback;
        this.idsForDelete = idsForDelete;
    }

    /**
     * Wraps the single ID in a one-element set so both constructors share the same URL building.
     */
    public DeleteRequest(Context context, long idForDelete, Callback callback) {
        super(context);
        Set<Long> set = new HashSet<>();
        set.add(idForDelete);
        this.idsForDelete = set;
        this.callback = callback;
    }

    @Override
    protected String getTAG() {
        return "Delete";
    }

    @Override
    protected String getType() {
        return DELETE;
    }

    /**
     * Example: IDs 7 and 12 give BASE_URL/Images/7,12, in the set's iteration order; an empty set
     * leaves the URL ending at Images/.
     */
    @Override
    protected String getUrl() {
        return BASE_URL + '/' + IMAGES + '/' + getParametersForDelete(idsForDelete);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            Set<Long> deletedIdsOnServer = new HashSet<>();
            JSONArray jsonArray = response.getJSONArray("Data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Entries with any other State are left out of the result.
                if (jsonObject.getString("State").equals("200")) {
                    Long id = jsonObject.getJSONObject("Data").getLong("Id");
                    deletedIdsOnServer.add(id);
                    Log.d(TAG, "image deleted on server with id: " + id);
                }
            }
            callback.onImagesDeletedOnServer(deletedIdsOnServer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getParametersForDelete(Set<Long> ids) {
        String parameters = "";
        Iterator<Long> iterator = ids.iterator();
        while (iterator.hasNext()) {
            parameters += iterator.next();
            if (iterator.hasNext()) {
                parameters += ",";
            }
        }
        Log.d(TAG, "ids for delete " + parameters);
        return parameters;
    }
}
