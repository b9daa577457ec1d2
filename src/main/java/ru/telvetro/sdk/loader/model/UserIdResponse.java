/*
 * Takes the user id from the JSON "lpd_id" field; getString throws JSONException when it is
 * absent.
 */
package ru.telvetro.sdk.loader.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIdResponse {

    public String id;

    public UserIdResponse(JSONObject obj) throws JSONException {
        this.id = obj.getString("lpd_id");
    }

}
