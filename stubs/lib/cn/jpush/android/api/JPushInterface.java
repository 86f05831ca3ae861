package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the JPush (JiGuang) Android SDK's JPushInterface, which no registry serves. The real
 * SDK registers the device with JiGuang's cloud and sends tags there; this one keeps a registration
 * id and the last tags in the shared preferences file "jpush" (keys "registrationId", "tags").
 */
public class JPushInterface {

    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("registrationId")) {
            prefs.edit().putString("registrationId", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        return prefs.getString("registrationId", null);
    }

    /** Replaces the device's tags; the sequence number only tells the SDK's callbacks apart. */
    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", tags).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
