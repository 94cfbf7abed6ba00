package com.landaria.ws.interfaces;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.landaria.ws.utils.UGson;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Volley listener for both the answer and the error: the JSON answer is parsed into T, the type
 * argument of the subclass, and handed to onSuccess; a request or parsing failure reaches onFail.
 */
public abstract class ResponseListener<T> implements Response.Listener<JSONObject>, Response.ErrorListener {

    public abstract void onSuccess(T response);

    public abstract void onFail(VolleyError error);

    @Override
    public void onResponse(JSONObject response) {
        T parsed;
        try {
            // responseClass needs a direct subclass, often anonymous, naming T as a plain class;
            // otherwise it fails here, inside the try.
            parsed = UGson.fromJson(response.toString(), responseClass());
        } catch (Exception e) {
            // Any parse or type failure reaches onFail as a VolleyError instead of being thrown.
            onFail(new VolleyError(e));
            return;
        }
        // Outside the try, so an exception from onSuccess is not turned into onFail.
        onSuccess(parsed);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onFail(error);
    }

    @SuppressWarnings("unchecked")
    private Class<T> responseClass() {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return (Class<T>) type;
    }
}
