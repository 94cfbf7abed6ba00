/*
 * Volley JSON object request that passes its arguments straight to JsonObjectRequest, adding no
 * behaviour of its own.
 */
package com.landaria.ws;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class JsonObjectRequestWithHeaders extends JsonObjectRequest {
    public JsonObjectRequestWithHeaders(int method, String url, JSONObject jsonRequest,
                                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
