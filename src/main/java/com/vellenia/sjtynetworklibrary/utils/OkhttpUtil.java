/*
 * Builds form, JSON and query-string requests and sends them all asynchronously through one shared
 * client with fixed timeouts. Every public method ends in an enqueue on that client, so the
 * callback runs on OkHttp's thread, and a CallBackUtil then moves the result to the main thread.
 * An interceptor reads the SERVER property for each request and rewrites only the scheme, host and
 * port.
 */
package com.vellenia.sjtynetworklibrary.utils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP helpers on one shared client. When the system property {@value #SERVER} is set (e.g.
 * {@code http://127.0.0.1:8080}), every call goes to that server instead of the host in its URL.
 */
public class OkhttpUtil {
    public static final String SERVER = "junmle.server";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client for all calls, so connections and threads are shared; its interceptor runs on
     * each request before it goes out.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(chain -> {
                Request request = chain.request();
                // Read on each call, so setting or clearing the property takes effect from the
                // next request on.
                String server = System.getProperty(SERVER);
                if (server != null && !server.isEmpty()) {
                    // HttpUrl.get throws IllegalArgumentException for a value that is not an http
                    // or https URL.
                    HttpUrl to = HttpUrl.get(server);
                    // Example: with the property set as in the class comment, a request for
                    // /api/x?id=1 keeps that path and query and goes to the property's host on
                    // port 8080.
                    request = request.newBuilder().url(request.url().newBuilder()
                            .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
                }
                return chain.proceed(request);
            })
            .build();

    public static void okHttpPost(String url, Map<String, String> params, CallBackUtil callBack) {
        okHttpPost(url, params, null, callBack);
    }

    public static void okHttpPost(String url, Map<String, String> params, Map<String, String> headers, CallBackUtil callBack) {
        FormBody.Builder form = new FormBody.Builder();
        // Unlike headers, params must not be null here; an empty map sends an empty form.
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        request("POST", url, form.build(), headers, callBack);
    }

    public static void okHttpPostJson(String url, String json, Map<String, String> headers, CallBackUtil callBack) {
        request("POST", url, RequestBody.create(JSON, json), headers, callBack);
    }

    public static void okHttpGet(String url, Map<String, String> params, Map<String, String> headers, CallBackUtil callBack) {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        // Each entry is percent-encoded and appended after any query the URL already carries.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                u.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        // OkHttp refuses a body on GET, so null is passed.
        request("GET", u.build().toString(), null, headers, callBack);
    }

    public static void putJson(String url, String json, String cookie, Callback callback) {
        CLIENT.newCall(new Request.Builder().url(url).addHeader("Cookie", cookie)
                .put(RequestBody.create(JSON, json)).build()).enqueue(callback);
    }

    /** Any method and body; headers may be null. */
    public static void request(String method, String url, RequestBody body, Map<String, String> headers, Callback callback) {
        // OkHttp's method() throws if a GET carries a body or a POST or PUT has none.
        Request.Builder builder = new Request.Builder().url(url).method(method, body);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.addHeader(e.getKey(), e.getValue());
            }
        }
        // Returns at once; the result arrives later through the callback.
        CLIENT.newCall(builder.build()).enqueue(callback);
    }
}
