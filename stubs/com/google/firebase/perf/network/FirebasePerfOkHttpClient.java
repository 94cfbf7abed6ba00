/*
 * Stand-in for Firebase Performance's OkHttp wrapper (com.google.firebase.perf.network), not
 * served with the support libraries: the call goes to OkHttp unmeasured.
 */
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {
    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
