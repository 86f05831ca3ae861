package com.vellenia.junmle.base.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MyUtil {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** showToast from any thread: the toast is shown on the main thread. */
    public static void backgroundToast(Context context, String text) {
        new Handler(Looper.getMainLooper()).post(() -> showToast(context, text));
    }
}
