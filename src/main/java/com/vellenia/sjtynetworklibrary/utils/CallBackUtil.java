/*
 * Turns OkHttp's background-thread callbacks into typed results on the Android main thread.
 * onResponse first runs the subclass's parse on OkHttp's thread, so the body is read off the main
 * thread, then posts the parsed value to the main looper. An IOException from parse joins the
 * failure path, which also posts. Subclasses supply parse and the two abstract handlers.
 */
package com.vellenia.sjtynetworklibrary.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An OkHttp callback that reads the reply on OkHttp's thread and delivers it on the main thread.
 */
public abstract class CallBackUtil<T> implements Callback {

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);

    abstract T parse(Response response) throws IOException;

    @Override
    public void onFailure(Call call, IOException e) {
        // The cast selects the abstract Exception overload; passing e as an IOException would call
        // this same method again.
        new Handler(Looper.getMainLooper()).post(() -> onFailure(call, (Exception) e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            T result = parse(response);
            new Handler(Looper.getMainLooper()).post(() -> onResponse(result));
        } catch (IOException e) {
            // A body that fails to read is reported as a failure and posted like a network error.
            onFailure(call, e);
        }
    }

    /** Hands over the whole response, its body already read. */
    public abstract static class CallBackDefault extends CallBackUtil<Response> {
        @Override
        Response parse(Response response) throws IOException {
            ResponseBody body = response.body();
            // Copies the body into memory so the response can still be read on the main thread
            // after the network stream is done.
            return response.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
        }
    }

    public abstract static class CallBackString extends CallBackUtil<String> {
        @Override
        String parse(Response response) throws IOException {
            return response.body().string();
        }
    }
}
