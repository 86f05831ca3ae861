/*
 * Looks a picture up in a memory cache shared by all loaders, then in a file cache when cache2File
 * is set, and otherwise fetches it with OkhttpUtil. A fetched picture that decodes is stored in
 * the caches asked for, and a main-looper Handler hands it to the callback. Each load reads
 * cache2File and cachedDir at that moment, so a change to them applies only to later loads.
 */
package com.vellenia.sjtynetworklibrary.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.vellenia.sjtynetworklibrary.utils.CharacterStringUtil;
import com.vellenia.sjtynetworklibrary.utils.OkhttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Loads pictures from URLs off the main thread, with a memory cache and, when set, a file cache;
 * the callback runs on the main thread with the bitmap, or null when it could not be loaded.
 */
public class AsyncImageLoader {
    /**
     * Static, so every loader shares it; with no sizeOf override the LruCache counts entries, so
     * it holds up to 40 bitmaps keyed by URL.
     */
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<>(40);
    private final Context context;
    private boolean cache2File;
    private String cachedDir;

    public AsyncImageLoader(Context context) {
        this.context = context;
    }

    public void setCache2File(boolean cache2File) {
        this.cache2File = cache2File;
    }

    public void setCachedDir(String cachedDir) {
        this.cachedDir = cachedDir;
    }

    public void downloadImage(String url, boolean cache2Memory, ImageCallback callback) {
        load(url, cache2Memory, true, callback);
    }

    /** As downloadImage, but always fetched anew: a portrait can change under the same URL. */
    public void downloadImagePortrait(String url, boolean cache2Memory, ImageCallback callback) {
        load(url, cache2Memory, false, callback);
    }

    private void load(String url, boolean cache2Memory, boolean readCache, ImageCallback callback) {
        // The cache file is named by the URL's MD5 in cachedDir, or in the app's cache directory
        // when none was set.
        File file = new File(cachedDir != null ? cachedDir : context.getCacheDir().getPath(), CharacterStringUtil.getMD5Str(url));
        Bitmap cached = readCache ? MEMORY.get(url) : null;
        if (cached == null && readCache && cache2File && file.exists()) {
            cached = BitmapFactory.decodeFile(file.getPath());
        }
        // A cache hit calls back at once on the caller's thread, with no post.
        if (cached != null) {
            callback.onImageLoaded(cached, url);
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        OkhttpUtil.request("GET", url, null, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onImageLoaded(null, url));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                // A reply with a failing HTTP status gives a null bitmap, which is not cached and
                // reaches the callback like a failed fetch.
                Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                if (bitmap != null && cache2Memory) {
                    MEMORY.put(url, bitmap);
                }
                // The file gets the bytes as downloaded, not re-encoded; an IOException while
                // writing ends onResponse before the callback is posted.
                if (bitmap != null && cache2File) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    }
                }
                main.post(() -> callback.onImageLoaded(bitmap, url));
            }
        });
    }

    public interface ImageCallback {
        void onImageLoaded(Bitmap bitmap, String imageUrl);
    }
}
