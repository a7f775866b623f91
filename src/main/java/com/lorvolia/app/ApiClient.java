package com.lorvolia.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Static state shared by every request. The enqueue methods read client and context when they are
 * called, and nothing in this class assigns them.
 */
public abstract class ApiClient {

    public static Q3.x_2 client;
    public static Context context;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void enqueueGet(String url, Q3.d_2 callback) {
        n3.f_2 requestBuilder = new n3.f_2();
        requestBuilder.g(url);
        // The version code 40 must match the 40 that AboutClickListener compares version_code
        // against, so change both together.
        requestBuilder.b("X-Version-Code", String.valueOf(40));
        String instanceId = SessionTokens.getInstanceId(context);
        // A null or empty instance id means the request goes out without the X-Instance-Id header.
        if (instanceId != null && !instanceId.isEmpty()) {
            requestBuilder.b("X-Instance-Id", instanceId);
        }
        S0.d_2 request = requestBuilder.c();
        Q3.x_2 httpClient = client;
        new U3.i_2(httpClient, request).e(callback);
    }

    public static void enqueuePost(String url, Q3.n_2 body, Q3.d_2 callback) {
        Q3.v_2 requestBody = body;
        n3.f_2 requestBuilder = new n3.f_2();
        requestBuilder.g(url);
        requestBuilder.b("X-Version-Code", String.valueOf(40));
        // Without a body, post an empty JSON request body
        if (body == null) {
            requestBody = Q3.v_2.e("", Q3.v_2.l("application/json"));
        }
        requestBuilder.f("POST", requestBody);
        String instanceId = SessionTokens.getInstanceId(context);
        if (instanceId != null && !instanceId.isEmpty()) {
            requestBuilder.b("X-Instance-Id", instanceId);
        }
        S0.d_2 request = requestBuilder.c();
        Q3.x_2 httpClient = client;
        new U3.i_2(httpClient, request).e(callback);
    }

    public static void enqueuePostWithCallback(String url, Q3.n_2 body, ApiResultCallback resultCallback, Q3.d_2 callback) {
        // The result callback is posted to the main thread before the request is built. Unlike
        // enqueuePost, a null body is passed on unchanged here.
        postToMain(new SwitchRunnable(resultCallback, 0));
        n3.f_2 requestBuilder = new n3.f_2();
        requestBuilder.g(url);
        requestBuilder.b("X-Version-Code", String.valueOf(40));
        requestBuilder.f("POST", body);
        String instanceId = SessionTokens.getInstanceId(context);
        if (instanceId != null && !instanceId.isEmpty()) {
            requestBuilder.b("X-Instance-Id", instanceId);
        }
        S0.d_2 request = requestBuilder.c();
        Q3.x_2 httpClient = client;
        new U3.i_2(httpClient, request).e(new L0.a_2(resultCallback, callback, 24));
    }

    public static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
