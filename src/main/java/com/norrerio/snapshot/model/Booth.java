/*
 * Holds a booth's position, text and id as parsed from server JSON. createFromJson reads the keys
 * Latitude, Longitude, Description, Label and Id, and throws JSONException if any is missing or
 * mistyped. getBoothsFromJson walks the Data array and never throws. On the first error it prints
 * the trace and returns what it has parsed so far, so if the third entry lacks Label, the first
 * two booths come back.
 */
package com.norrerio.snapshot.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Booth {
    public double latitude;
    public double longitude;
    public String description;
    public String label;
    public long id;

    public Booth(double latitude, double longitude, String description, String label, long id) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
        this.label = label;
        this.id = id;
    }

    public static Booth createFromJson(JSONObject jsonObject) throws JSONException {
        return new Booth(jsonObject.getDouble("Latitude"),
                jsonObject.getDouble("Longitude"),
                jsonObject.getString("Description"),
                jsonObject.getString("Label"),
                jsonObject.getLong("Id"));
    }

    public static List<Booth> getBoothsFromJson(JSONObject jsonObject) {
        List<Booth> result = new ArrayList<>();
        try {
            JSONArray data = jsonObject.getJSONArray("Data");
            for (int i = 0; i < data.length(); i++) {
                result.add(createFromJson(data.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
