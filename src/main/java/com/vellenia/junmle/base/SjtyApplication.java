package com.vellenia.junmle.base;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SjtyApplication extends Application {
    /** Whether the permission dialog was already shown in this process. */
    public static boolean isShow = false;
    /** URI of the cropped portrait picture. */
    public static String PHONE_IMAGE;

    private static SjtyApplication instance;
    private final List<Activity> activityList = new ArrayList<>();

    public static SjtyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PHONE_IMAGE = Uri.fromFile(new File(getExternalCacheDir(), "portrait.jpg")).toString();
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /** Finishes every screen that was opened. */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }
}
