package com.vellenia.sjtynetworklibrary.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.vellenia.junmle.base.utils.SharedPreferencesHelper;

public class GetLocationUtil {
    /** Saves the last known network location's longitude and latitude, if there is one and it may be read. */
    public void getLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                SharedPreferencesHelper.saveLongitude(context, String.valueOf(location.getLongitude()));
                SharedPreferencesHelper.saveLatitude(context, String.valueOf(location.getLatitude()));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
