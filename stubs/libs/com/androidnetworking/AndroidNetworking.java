// Stand-in for Fast Android Networking (com.androidnetworking): the GET-as-string call and the multipart
// upload the app makes, done for real through OkHttp, with the result delivered on the main thread.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient client;

    /** Called once from the application's onCreate. */
    public static void initialize(Context context) {
        // The context goes unused here; the library sets up a cached client with it.
        client = new OkHttpClient();
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
