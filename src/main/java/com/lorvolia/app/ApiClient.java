/*
 * Builds and enqueues OkHttp GET and POST requests on one static client. Each request carries an
 * X-Version-Code header of 40 and, when SessionTokens has a non-empty id for the static context,
 * an X-Instance-Id header. Responses arrive on OkHttp's worker threads through the caller's
 * Callback. postToMain moves work onto the UI thread through a Handler on the main looper.
 */
package com.lorvolia.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class ApiClient {

    /**
     * Shared by every request. It must be assigned before the first request, since the enqueue
     * methods use it without a null check.
     */
    public static OkHttpClient client;
    public static Context context;
    /**
     * Bound to the main looper when the class is initialised, so posted runnables run on the UI
     * thread whatever thread posts them.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void enqueueGet(String url, Callback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("X-Version-Code", String.valueOf(40));
        String instanceId = SessionTokens.getInstanceId(context);
        // A null or empty id leaves the header out, and the request is still sent.
        if (instanceId != null && !instanceId.isEmpty()) {
            requestBuilder.addHeader("X-Instance-Id", instanceId);
        }
        Request request = requestBuilder.build();
        OkHttpClient httpClient = client;
        httpClient.newCall(request).enqueue(callback);
    }

    public static void enqueuePost(String url, RequestBody body, Callback callback) {
        RequestBody requestBody = body;
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("X-Version-Code", String.valueOf(40));
        // Without a body, post an empty JSON request body
        if (body == null) {
            requestBody = RequestBody.create("", MediaType.get("application/json"));
        }
        requestBuilder.method("POST", requestBody);
        String instanceId = SessionTokens.getInstanceId(context);
        if (instanceId != null && !instanceId.isEmpty()) {
            requestBuilder.addHeader("X-Instance-Id", instanceId);
        }
        Request request = requestBuilder.build();
        OkHttpClient httpClient = client;
        httpClient.newCall(request).enqueue(callback);
    }

    public static void enqueuePostWithCallback(String url, RequestBody body, ActionCallback resultCallback, Callback callback) {
        // SwitchRunnable of type 0 is posted to the main thread before the request is built. The
        // response then goes to a TaskHandler that wraps both resultCallback and callback.
        postToMain(new SwitchRunnable(resultCallback, 0));
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("X-Version-Code", String.valueOf(40));
        // Unlike enqueuePost, this method does not replace a null body with an empty one.
        requestBuilder.method("POST", body);
        String instanceId = SessionTokens.getInstanceId(context);
        if (instanceId != null && !instanceId.isEmpty()) {
            requestBuilder.addHeader("X-Instance-Id", instanceId);
        }
        Request request = requestBuilder.build();
        OkHttpClient httpClient = client;
        httpClient.newCall(request).enqueue(new TaskHandler(resultCallback, callback, 24));
    }

    /** UnbindStepTask's name for enqueuePost. */
    public static void post(String url, RequestBody body, Callback callback) {
        enqueuePost(url, body, callback);
    }

    public static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
