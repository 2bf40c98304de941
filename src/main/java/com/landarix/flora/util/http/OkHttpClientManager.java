/*
 * Sends GET, JSON POST and multipart file POST requests through one lazily built OkHttp client and
 * hands each outcome to a ResultCallback on the main thread. Each public method resolves its URL
 * through url(), which applies the flora.server override, adds any query parameters, and passes
 * the request to enqueue. enqueue reads the whole body on OkHttp's thread and posts either that
 * body or the error to the main looper. Any HTTP status counts as a response, so callers judge
 * success from the body.
 */
package com.landarix.flora.util.http;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous HTTP on OkHttp. Every callback runs on the main thread. When the JVM property
 * flora.server is set (e.g. http://127.0.0.1:8080), each request goes to it in place of the URL's
 * scheme, host and port; path and query are kept.
 */
public class OkHttpClientManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Shared by every request and built on first use in client(); the synchronized getter keeps
     * two threads from building two clients.
     */
    private static OkHttpClient client;

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
            client.setConnectTimeout(10, TimeUnit.SECONDS);
            client.setReadTimeout(30, TimeUnit.SECONDS);
        }
        return client;
    }

    public static void getAsyn(String url, Map<String, String> params, ResultCallback<String> callback) {
        HttpUrl.Builder builder = url(url).newBuilder();
        addParams(builder, params);
        enqueue(new Request.Builder().url(builder.build()).build(), callback);
    }

    public static void postAsyn(String url, Map<String, String> urlParams, String jsonBody, ResultCallback<String> callback) {
        HttpUrl.Builder builder = url(url).newBuilder();
        addParams(builder, urlParams);
        // A null body is sent as an empty JSON-typed body, so post() always gets one.
        RequestBody body = RequestBody.create(JSON, jsonBody == null ? "" : jsonBody);
        enqueue(new Request.Builder().url(builder.build()).post(body).build(), callback);
    }

    public static void postAsyn(String url, String fileKey, File file, ResultCallback<String> callback) {
        // A missing file fails through the same main-thread error path as a network failure, with
        // a bare request for the URL, and nothing is sent.
        if (!file.exists()) {
            Request request = new Request.Builder().url(url(url)).build();
            deliverError(request, new FileNotFoundException(file.getPath()), callback);
            return;
        }
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart(fileKey, file.getName(), RequestBody.create(OCTET_STREAM, file))
                .build();
        enqueue(new Request.Builder().url(url(url)).post(body).build(), callback);
    }

    private static HttpUrl url(String url) {
        // When the property is set, its scheme, host and port replace the URL's while path and
        // query stay. An https service URL on the default port, with the property naming a local
        // http server on port 8080, is sent over http to port 8080 with the same path.
        HttpUrl parsed = HttpUrl.parse(url.trim());
        String server = System.getProperty("flora.server");
        if (server != null && server.length() > 0) {
            HttpUrl target = HttpUrl.parse(server);
            parsed = parsed.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        }
        return parsed;
    }

    private static void addParams(HttpUrl.Builder builder, Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
    }

    private static void enqueue(final Request request, final ResultCallback<String> callback) {
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                deliverError(failed, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read here, off the main thread; a read failure goes to onError
                    // instead of onResponse.
                    final String body = response.body().string();
                    // Each delivery makes its own Handler on the main looper, so callers may touch
                    // views in either callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    deliverError(request, e, callback);
                }
            }
        });
    }

    private static void deliverError(final Request request, final Exception e, final ResultCallback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
