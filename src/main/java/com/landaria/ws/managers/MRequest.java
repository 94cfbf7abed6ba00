package com.landaria.ws.managers;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Holds the shared Volley request queue and adds JSON and string requests to it.
 */

public class MRequest {
    /**
     * The instance and the queue are static and separate: init() can create a queue without
     * creating an instance, and the constructor replaces any queue already made by init().
     */
    private static MRequest instance;
    private static RequestQueue requestQueue;

    private MRequest(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Get singleton instance with app context (avoiding memory leaks)
     * @param context
     * @return
     */
    public static MRequest getInstance(Context context) {
        // Not synchronized; two threads calling this at once can each build an instance and a
        // queue. Only the first call's context is kept.
        if (instance == null) {
            instance = new MRequest(context);
        }
        return instance;
    }

    public void call(JsonObjectRequest jsonObjectRequest) {
        requestQueue.add(jsonObjectRequest);
    }
    public void call(StringRequest stringRequest) {
        requestQueue.add(stringRequest);
    }

    /**
     * In most common in Fragment or Acitivity, you must intercept it and cancel the request immediately, so we use cancel here.
     * @param tag used to indicate a unique request
     */
    public void onDestroy(Object tag) {
        requestQueue.cancelAll(tag);
    }

    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Used for singleton design pattern
     * @return the shared request queue
     * @throws IllegalStateException info message
     */
    public static RequestQueue getRequestQueue() throws IllegalStateException {
        // Throws until init() or getInstance() has run once.
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("Not initialized");
        }
    }
}
